// Stand-in for Play services' GoogleSignInAccount: the signed-in Google account, carried as a
// Parcelable in the sign-in result Intent ("googleSignInAccount"). Its ID token is an unsigned
// JWT whose claims carry the account id ("sub") and display name ("name"), which Firebase Auth reads.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount implements Parcelable {
    /** Account id. */
    public String o;
    /** ID token. */
    public String p;
    public String displayName;

    public GoogleSignInAccount(String id, String displayName) {
        this(id, idToken(id, displayName), displayName);
    }

    private GoogleSignInAccount(String id, String idToken, String displayName) {
        this.o = id;
        this.p = idToken;
        this.displayName = displayName;
    }

    private static String idToken(String id, String displayName) {
        try {
            JSONObject claims = new JSONObject().put("sub", id).put("name", displayName);
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(o);
        out.writeString(p);
        out.writeString(displayName);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return new GoogleSignInAccount(in.readString(), in.readString(), in.readString());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
