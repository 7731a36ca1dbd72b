/*
 * Holds a JSON DNS reply: question and answer records, each with a name, a numeric record type and
 * data.
 */
package dkc.video.network.config.model;

import java.io.Serializable;
import java.util.List;

public class DNSResp implements Serializable {
        public List<DNSObj> Answer;
        public List<DNSObj> Question;

        public static class DNSObj implements Serializable {
            public String data;
            public String name;
            public int type;
        }
    }
