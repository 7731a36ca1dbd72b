/*
 * Item list response typed to RezkaTranslation entries, with no added members.
 */
package dkc.video.services.hdrezka;

import dkc.video.services.entities.ItemsResponse;

public class Translations extends ItemsResponse<RezkaTranslation> {
}
