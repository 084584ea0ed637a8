package renretia.security;

/**
 * Tells who is signed in.
 */
public interface SecurityProvider {

    /**
     * Returns the signed-in user's name, or null when nobody is signed in.
     */
    String getUser();

}
