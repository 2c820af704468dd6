/* Stand-in for Google Analytics (not served here): describes an exception in one short line. */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /** The exception's class, where it was thrown and the thread, e.g. "IOException (@Session:connect:88) {session}". */
    public String getDescription(String threadName, Throwable t) {
        StringBuilder sb = new StringBuilder(t.getClass().getSimpleName());
        StackTraceElement[] trace = t.getStackTrace();
        if (trace.length > 0) {
            StackTraceElement top = trace[0];
            String cls = top.getClassName();
            sb.append(" (@").append(cls.substring(cls.lastIndexOf('.') + 1)).append(':')
                    .append(top.getMethodName()).append(':').append(top.getLineNumber()).append(')');
        }
        if (threadName != null) {
            sb.append(" {").append(threadName).append('}');
        }
        return sb.toString();
    }
}
