/*
 * A list response whose items are UAFTranslation entries, with all behaviour inherited from
 * ItemsResponse.
 */
package dkc.video.services.uafilm;

import dkc.video.services.entities.ItemsResponse;

public class Translations extends ItemsResponse<UAFTranslation> {
}
