/*
 * Typed ItemsResponse of TParserItem, which getTorrents returns and TParserConverterFactory fills.
 */
package dkc.video.services.tparser;

import dkc.video.services.entities.ItemsResponse;

public class TParserItems extends ItemsResponse<TParserItem> {
}
