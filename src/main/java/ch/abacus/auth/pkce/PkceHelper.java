package ch.abacus.auth.pkce;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Proof Key for Code Exchange (RFC 7636): creates the code verifier kept by the client and the
 * code challenge sent with the authorization request.
 */
public class PkceHelper {

    public enum CodeChallengeMethod {
        /**
         * The challenge is the verifier itself. Only for servers that cannot do S256.
         */
        PLAIN,
        /**
         * The challenge is BASE64URL(SHA-256(verifier)).
         */
        S256
    }

    /**
     * 32 random bytes give a 43 character verifier, the shortest length RFC 7636 allows.
     */
    private static final int CODE_VERIFIER_ENTROPY_BYTES = 32;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A new random verifier from the unreserved URL characters, base64url without padding.
     */
    public static String generateCodeVerifier() {
        byte[] bytes = new byte[CODE_VERIFIER_ENTROPY_BYTES];
        RANDOM.nextBytes(bytes);
        return BaseEncoding.base64Url().omitPadding().encode(bytes);
    }

    /**
     * Derives the challenge for a verifier. Example (RFC 7636, appendix B): the verifier
     * "dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk" gives "E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM"
     * with S256.
     */
    public static String createCodeChallenge(String codeVerifier, CodeChallengeMethod method) {
        if (codeVerifier == null || method == null) {
            throw new IllegalArgumentException("code verifier and method are required");
        }
        switch (method) {
            case PLAIN:
                return codeVerifier;
            case S256:
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] hash = digest.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
                    return BaseEncoding.base64Url().omitPadding().encode(hash);
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            default:
                throw new IllegalArgumentException("unsupported method: " + method);
        }
    }

    /**
     * The value of the code_challenge_method parameter; a null method counts as S256, the
     * default of this library.
     */
    public static String getCodeChallengeMethodAsRequestParam(CodeChallengeMethod method) {
        if (method == CodeChallengeMethod.PLAIN) {
            return "plain";
        }
        return "S256";
    }
}
