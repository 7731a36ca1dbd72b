package dkc.video.services.yohoho;

import dkc.video.services.entities.ItemsResponse;

public class YohohoTorrents extends ItemsResponse<YohohoTorrent> {
}
