/*
 * Unchecked exception for HTTP-layer failures, so callers need no throws clause; the constructors
 * mirror those of RuntimeException.
 */
package net.fenrezo.android.core.http.exception;

public class HttpException extends RuntimeException {

    private static final long serialVersionUID = 2260497961898961357L;

    public HttpException() {
        super();
    }

    public HttpException(final String msg) {
        super(msg);
    }

    public HttpException(final Throwable cause) {
        super(cause);
    }
}
