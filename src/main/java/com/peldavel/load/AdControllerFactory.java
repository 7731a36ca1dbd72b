package com.peldavel.load;

import com.peldavel.load.ads.AdManager;

public class AdControllerFactory {

    public static AdController create(AdCallback callback) {
        return new AdManager(callback);
    }
}
