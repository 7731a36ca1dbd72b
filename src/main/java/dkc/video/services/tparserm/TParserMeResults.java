package dkc.video.services.tparserm;

import java.io.Serializable;
import java.util.List;

public class TParserMeResults implements Serializable {
    public List<TPItem> items;
}
