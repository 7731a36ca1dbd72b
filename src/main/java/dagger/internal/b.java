package dagger.internal;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments
 * and state.
 */
public final class b {

  /** Ensures that an object reference passed as a parameter to the calling method is not null. */
  public static <T> T a(T reference) {
    // Returns the argument so the check fits inside an assignment. Null throws a
    // NullPointerException built without a message.
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   * @param reference an object reference
   * @param errorMessage the message to be used for the exception
   */
  public static <T> T b(T reference, String errorMessage) {
    // Same as a, but the exception carries errorMessage.
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
    return reference;
  }
}
