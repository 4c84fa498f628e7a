package com.ralvafen.life.bean.pub.common;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * This is a generic exception class for J2EE project.
 *
 */
public abstract class GenericException extends Exception {
    /**
     * Key into the string table. Messages are looked up as "ERR_" followed by this number, so code
     * 1234 reads entry ERR_1234.
     */
    private long mlErrorCode;
    private String msAddInfo = null;
    /**
     * Kept apart from Throwable's cause. The constructors never pass it to super, so getCause()
     * does not return it, and the printStackTrace overrides print it themselves.
     */
    private Throwable mRootException = null;
    /**
     * Substitution values for the looked-up text. They are read at each lookup, so they must be
     * set before a message or description is built.
     */
    private Hashtable mhMessageParameter = null;

    /**
     * Constructor which only pass the primary key
     * @param pErrorCode mapping to exception string table
     */
    public GenericException(long pErrorCode) {
        mlErrorCode = pErrorCode;
    }

    /**
     * Constructor which pass the primary key and nested exception
     * @param pErrorCode mapping to exception string table
     * @param pNestedException nested exception
     */
    public GenericException(long pErrorCode, Throwable pNestedException) {
        mlErrorCode = pErrorCode;
        mRootException = pNestedException;
    }

    /**
     * Constructor which pass the primary key and additional information
     * @param pErrorCode mapping to exception string table
     * @param pAddInfo additional information
     */
    public GenericException(long pErrorCode, String pAddInfo) {
        mlErrorCode = pErrorCode;
        msAddInfo = pAddInfo;
    }

    /**
     * Constructor which pass the primary key, additional information and nested exception
     * @param pErrorCode mapping to exception string table
     * @param pAddInfo additional information
     * @param pNestedException nested exception
     */
    public GenericException(long pErrorCode, String pAddInfo,
            Throwable pNestedException) {
        mlErrorCode = pErrorCode;
        msAddInfo = pAddInfo;
        mRootException = pNestedException;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage() {
        // Full form is ERR_<code>:<text>(<addInfo>) Nested Exception is:<nested message>, always
        // in Env.DEFAULT_LANGUAGE_ID whatever the caller's language. Code 1234 with add-info "x"
        // and no nested exception gives "ERR_1234:<text>(x)".
        String sMessage = "ERR_" + String.valueOf(mlErrorCode) + ":"
                + StringResource.getStringData("ERR_"
                        + String.valueOf(mlErrorCode),
                        Env.DEFAULT_LANGUAGE_ID, mhMessageParameter);
        if (msAddInfo != null) {
            sMessage += "(" + msAddInfo + ")";
        }
        if (mRootException != null) {
            // A nested exception whose message is null appends the word null here.
            sMessage += " Nested Exception is:" + mRootException.getMessage();
        }
        return sMessage;
    }

    /**
     * Get error code
     * @return error code
     */
    public long getErrorCode() {
        return mlErrorCode;
    }

    /**
     * Get error description
     * @param request HttpServletRequest
     * @return error description
     */
    public String getErrorDescription(HttpServletRequest request) {
        // Unlike getMessage, this omits the ERR_<code>: prefix and the nested exception, and takes
        // its language from the request.
        String sDesc = StringResource.getStringData("ERR_"
                + String.valueOf(mlErrorCode), request, mhMessageParameter);
        if (msAddInfo != null) {
            sDesc += "(" + msAddInfo + ")";
        }
        return sDesc;
    }

    /**
     * Add message parameter
     * @param pPara parameter hashtable
     */
    public void addMessageParameter(Hashtable pPara) {
        // Replaces any earlier table rather than merging with it. Passing null drops the
        // parameters.
        mhMessageParameter = pPara;
    }

    /**
     * Get error description
     * @param pLangId language id
     * @return error description
     */
    public String getErrorDescription(String pLangId) {
        String sDesc = StringResource.getStringData("ERR_"
                + String.valueOf(mlErrorCode), pLangId, mhMessageParameter);
        if (msAddInfo != null) {
            sDesc += "(" + msAddInfo + ")";
        }
        return sDesc;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#printStackTrace()
     */
    public void printStackTrace() {
        // Prints its own trace first, then the nested one. Because the nested exception is not the
        // cause, super does not print it, so nothing appears twice.
        super.printStackTrace();
        if (mRootException != null) {
            System.err.println("Nested Exception is:");
            mRootException.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
     */
    public void printStackTrace(PrintStream ps) {
        // Same order as printStackTrace(), but written to the given stream instead of System.err.
        super.printStackTrace(ps);
        if (mRootException != null) {
            ps.println("Nested Exception is:");
            mRootException.printStackTrace(ps);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
     */
    public void printStackTrace(PrintWriter pw) {
        // Same order again, written to the given writer.
        super.printStackTrace(pw);
        if (mRootException != null) {
            pw.println("Nested Exception is:");
            mRootException.printStackTrace(pw);
        }
    }

}
