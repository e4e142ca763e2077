package com.dordabex.apihelper.api.tvdb;

/**
 * Holds the TVDB session token (JWT). An empty token means the next TVDB request must log in
 * again with the key from AppInterface.getTvdbApiKey().
 */
public class TvdbApi {

    private static TvdbApi mInstance;
    private String mJsonWebToken = "";

    public static synchronized TvdbApi getInstance() {
        if (mInstance == null) {
            mInstance = new TvdbApi();
        }
        return mInstance;
    }

    public void setJsonWebToken(String jsonWebToken) {
        mJsonWebToken = jsonWebToken;
    }
}
