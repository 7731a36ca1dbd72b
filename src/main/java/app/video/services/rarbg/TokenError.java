package app.video.services.rarbg;

/** A search answer with a positive error_code: the token is refused and must be fetched again. */
class TokenError extends Exception {
    final int code;

    TokenError(int code, String message) {
        super(message);
        this.code = code;
    }
}
