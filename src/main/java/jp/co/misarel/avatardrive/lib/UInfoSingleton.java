/*
 * Holds process-wide app values in static fields: user agent, app version, unique ID,
 * authentication key, registration ID, and a flag for PartyTrack setup. getInstance hands out one
 * shared object. Every getter and setter reads or writes the static fields directly, so a value
 * set through any instance is seen through all of them. Nothing here synchronizes access.
 */
package jp.co.misarel.avatardrive.lib;

public class UInfoSingleton {

    /**
     * Created eagerly when the class loads, so getInstance never returns null unless
     * setuInfoSingleton stored a null.
     */
    private static UInfoSingleton uInfoSingleton = new UInfoSingleton();	
    
    /**
     * Each string starts as "" rather than null until its setter runs.
     */
    private static String useragent = "";
    private static String appVersion = "";
    private static String uniqueId = "";
    private static String authenticationKey = "";
    private static String registrationId = "";
    /**
     * Stays false until setPartyTrackInited(true) is called.
     */
    private static boolean isPartyTrackInited = false;
    /*
     * コンストラクタ
     */
    private UInfoSingleton() { }
    
    /**
     * 唯一のUInfoSingletonオブジェクトを取得します。
     * @return uInfoSingleton uInfoSingletonオブジェクト
     */
    public static UInfoSingleton getInstance() {
        return uInfoSingleton;
    }
    
    /**
     * uInfoSingletonを取得します。
     * @return uInfoSingleton
     */
    public UInfoSingleton getuInfoSingleton() {
        return uInfoSingleton;
    }

    /**
     * uInfoSingletonを設定します。
     * @param uInfoSingleton
     */
    public void setuInfoSingleton(UInfoSingleton uInfoSingleton) {
        // Swaps the object that getInstance returns later. Because all values are static, the swap
        // leaves every stored value unchanged.
        UInfoSingleton.uInfoSingleton = uInfoSingleton;
    }

    /**
     * useragentを取得します。
     * @return useragent
     */
    public String getUseragent() {
        return useragent;
    }

    /**
     * useragentを設定します。
     * @param useragent
     */
    public void setUseragent(String useragent) {
        // Writes the shared static field, so the new value shows through every instance, not only
        // this one.
        UInfoSingleton.useragent = useragent;
    }
    
    /**
     * appVersionを取得します。
     * @return appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * appVersionを設定します。
     * @param appVersion
     */
    public void setAppVersion(String appVersion) {
        UInfoSingleton.appVersion = appVersion;
    }
    
    /**
     * uniqueIdを取得します。
     * @return uniqueId
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * uniqueIdを設定します。
     * @param uniqueId
     */
    public void setUniqueId(String uniqueId) {
        UInfoSingleton.uniqueId = uniqueId;
    }
    
    /**
     * authenticationKeyを取得します。
     * @return authenticationKey
     */
    public String getAuthenticationKey() {
        return authenticationKey;
    }

    /**
     * authenticationKeyを設定します。
     * @param authenticationKey
     */
    public void setAuthenticationKey(String authenticationKey) {
        UInfoSingleton.authenticationKey = authenticationKey ;
    }
    
    /**
     * registrationIdを取得します。
     * @return registrationId
     */
    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * registrationIdを設定します。
     * @param registrationId
     */
    public void setRegistrationId(String registrationId) {
        UInfoSingleton.registrationId = registrationId ;
    }
    
    /**
     * isPartyTrackInitedを取得します。
     * @return isPartyTrackInited
     */
    public boolean isPartyTrackInited() {
        return isPartyTrackInited;
    }

    /**
     * isPartyTrackInitedを設定します。
     * @param isPartyTrackInited
     */
    public void setPartyTrackInited(boolean isPartyTrackInited) {
        UInfoSingleton.isPartyTrackInited = isPartyTrackInited ;
    }

}
