/*
 * A Hurtom-specific HTTP client that adds nothing of its own to SafeHttpClient.
 */
package dkc.video.services.hurtom;

import app.video.network.SafeHttpClient;

public class HurtomService extends SafeHttpClient {
}
