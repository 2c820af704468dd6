/*
 * Supplies a preference whose value is chosen with a seek bar and shown as a number with a suffix
 * in the summary. The bar always runs 0..100 and is mapped linearly onto mMin..mMax. While
 * dragging, only values that are multiples of mModulus are saved, persisted and passed to the
 * change listener. Other values just update the summary. Releasing the bar always commits the
 * final value.
 */
package nine.material.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import nine.material.R;

public class SeekbarPreference extends Preference {

    private static final String androidns = "http://schemas.android.com/apk/res/android";
    private TextView txtSummary;
    private String mSuffix;
    private int mMin, mMax, mValue, mModulus;
    private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Last progress seen, kept so onStopTrackingTouch can commit it.
        int mProgress;

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mProgress = progress;
            // Binding sets the progress too; only the user's changes touch the value, since the
            // round trip through progress can land one value lower.
            if (!fromUser) {
                return;
            }
            int value = progress2value(mProgress);
            // Values that are multiples of mModulus are committed while dragging
            if (mModulus <= 0 || value % mModulus != 0) {
                mValue = value;
                if (txtSummary != null) {
                    txtSummary.setText(mValue + mSuffix);
                }
            } else {
                setValue(value);
                callChangeListener(value);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            int newValue = progress2value(mProgress);
            setValue(newValue);
            callChangeListener(newValue);
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public SeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public SeekbarPreference(Context context, AttributeSet attrs){
        super(context,attrs);
        init(attrs);
    }

    public SeekbarPreference(Context context){
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs){

        mSuffix = "";
        if (attrs != null) {
            // The suffix comes from android:text, as a string resource when it is a reference,
            // otherwise as the literal text.
            int suffixId = attrs.getAttributeResourceValue(androidns, "text", 0);
            if (suffixId == 0) {
                String suffix = attrs.getAttributeValue(androidns, "text");
                if (suffix != null) {
                    mSuffix = suffix;
                }
            } else {
                mSuffix = getContext().getString(suffixId);
            }
        }

        mMin = 0;
        // android:max sets the top of the range, defaulting to 100; the minimum always starts at
        // 0.
        mMax = attrs != null ? attrs.getAttributeIntValue(androidns, "max", 100) : 100;

        mModulus = 2;

        setLayoutResource(R.layout.preference_seekbar);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index){
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue){
        // When restoring, the current mValue, still 0 at this point, is the fallback if nothing is
        // persisted.
        setValue(restoreValue ? getPersistedInt(mValue) : (Integer)defaultValue);
    }

    public void setValue(int value) {
        // Dependents are notified only when the blocking state flips across this change.
        boolean wasBlocking = shouldDisableDependents();

        mValue = value;
        if (txtSummary != null) {
            txtSummary.setText(mValue + mSuffix);
        }

        persistInt(value);

        boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }
    }

    public int getValue() {
        return mValue;
    }

    public void setMinMax(int min, int max) {
        // Takes effect at the next bind; the bar's current position is not recomputed.
        mMin = min;
        mMax = max;
    }

    public void setSuffix(String suffix) {
        mSuffix = suffix;
    }

    public void setModulus(int modulus) {
        mModulus = modulus;
    }

    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);

        txtSummary = (TextView) view.findViewById(android.R.id.summary);
        txtSummary.setVisibility(View.VISIBLE);
        txtSummary.setText(mValue + mSuffix);

        SeekBar seekbar = (SeekBar) view.findViewById(R.id.sbPref);
        seekbar.setOnSeekBarChangeListener(sbChangeListener);
        // This call reaches the listener with fromUser false, which records mProgress without
        // changing the value.
        seekbar.setProgress(value2progress(mValue));
    }

    // Seekbar progress runs from 0 to 100 across the range mMin..mMax
    private int value2progress(int value) {
        // With range 0..200, value 30 gives 15.
        return (int)((float)(value - mMin) / (mMax - mMin) * 100.0f);
    }

    private int progress2value(int progress) {
        // Truncates: with range 0..200, progress 50 gives 100, and each step covers two values.
        return (int)(progress / 100.0f * (mMax - mMin) + mMin);
    }
}
