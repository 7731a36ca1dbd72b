package dkc.video.services.filmix.model.vidapi;

import java.io.Serializable;

/**
 * The signed-in user's profile as the partner API answers it.
 */
public class FXLog implements Serializable {
    public String status;
    public String user_id;
    public String foto;
    public String login;
    public String display_name;
    public boolean is_pro;
    public boolean is_pro_plus;
    public String pro_date;
}
