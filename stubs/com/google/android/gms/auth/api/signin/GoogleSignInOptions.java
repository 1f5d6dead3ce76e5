// Stand-in for Play services' GoogleSignInOptions: the sign-in configuration, with the obfuscated
// fields and the constructor WebExportActivity uses to add an ID-token request to the default.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleSignInOptions {
    /** The ID-token scope. */
    public static final Scope z = new Scope("openid");
    /** Games lite scope, dropped when the full games scope is present. */
    public static final Scope A = new Scope("https://www.googleapis.com/auth/games_lite");
    /** Games scope. */
    public static final Scope B = new Scope("https://www.googleapis.com/auth/games");
    /** Default sign-in: the basic profile. */
    public static final GoogleSignInOptions x = new GoogleSignInOptions(3, new ArrayList<>(List.of(new Scope("profile"))),
            null, false, false, false, null, null, new HashMap<>(), null);

    /** Scopes. */
    public Collection<Scope> o;
    /** Account to sign in with, or null. */
    public Account p;
    /** Server auth code requested. */
    public boolean r;
    /** Force code for refresh token. */
    public boolean s;
    /** Server client id. */
    public String t;
    /** Hosted domain. */
    public String u;
    /** Extensions. */
    public List<Object> v;
    /** Log session id. */
    public String w;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
            boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId,
            String hostedDomain, Map<Integer, Object> extensions, String logSessionId) {
        this.o = new ArrayList<>(scopes);
        this.p = account;
        this.r = serverAuthCodeRequested;
        this.s = forceCodeForRefreshToken;
        this.t = serverClientId;
        this.u = hostedDomain;
        this.v = new ArrayList<>(extensions.values());
        this.w = logSessionId;
    }

    /** Extensions list to the map the constructor takes, keyed by position. */
    public static Map<Integer, Object> r(List<Object> extensions) {
        Map<Integer, Object> map = new HashMap<>();
        if (extensions != null) {
            for (Object extension : extensions) {
                map.put(map.size(), extension);
            }
        }
        return map;
    }
}
