package dkc.video.hdbox.profiles;

/**
 * A stored account of one video service; type is the service's source id (4 Filmix, 17
 * Seasonvar, 33 Toloka, 40 HDrezka).
 */
public class AppProfile {
    private int type;
    private String userName;
    private String pw;
    private String email;
    private String uid;
    private String profileInfo;

    public AppProfile() {
    }

    public AppProfile(int type, String userName, String pw) {
        this.type = type;
        this.userName = userName;
        this.pw = pw;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProfileInfo() {
        return profileInfo;
    }

    public void setProfileInfo(String profileInfo) {
        this.profileInfo = profileInfo;
    }
}
