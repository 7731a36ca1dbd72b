package dkc.video.services.seasonvar;

import dkc.video.services.entities.ItemsResponse;

public class Voices extends ItemsResponse<VoiceItem> {
}
