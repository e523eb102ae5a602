// Part of the server stand-in (see StubServer): the credit service (Config's credit URL) that
// CreditRequestFactory2 sends to. Its requests are encrypted as the app's lklencrypt CommonEncrypt
// does it: _reqKey is the AES session key under the merchant's RSA public key, _reqData the JSON
// under that key (AES/ECB/PKCS5Padding, Base64). This side holds its own RSA key pair, decrypts
// with the private half and answers retData {"_resData": the answer under the same session key}.
package com.fenvetix.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

class CreditService {

    /**
     * One key pair a run, made when first needed: the app reads the public half once
     * (KLGetDataInfos.publicKey), so every start of the server in the run keeps the same pair.
     */
    private static KeyPair keyPair;

    private final ServerState state;
    private final PrivateKey privateKey;
    private final String publicKey;
    /** credit access token -> mobile */
    private final Map<String, String> tokens = new HashMap<String, String>();

    CreditService(ServerState state) {
        this.state = state;
        KeyPair pair = keyPair();
        privateKey = pair.getPrivate();
        publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
    }

    private static synchronized KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    /** Base64 of the X.509 public key, the form RSAEncrypt.parsePublicKey reads. */
    String getPublicKey() {
        return publicKey;
    }

    JSONObject handle(String name, JSONObject params) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        String sessionKey;
        JSONObject request;
        try {
            sessionKey = new String(rsa.doFinal(Base64.getDecoder().decode(params.optString("_reqKey"))), StandardCharsets.UTF_8);
            request = new JSONObject(aes(Cipher.DECRYPT_MODE, sessionKey, params.optString("_reqData")));
        } catch (Exception e) {
            return StubServer.answer("CRD001", "request can not be decrypted", null);
        }
        JSONObject answer;
        synchronized (state) {
            answer = answer(name.replaceAll("\\?.*", ""), request);
        }
        if (answer.has("retCode")) { // a refusal, as the app's response handler reads one
            return answer;
        }
        String resData = aes(Cipher.ENCRYPT_MODE, sessionKey, answer.toString());
        return StubServer.ok(new JSONObject().put("_resData", resData).toString());
    }

    private static String aes(int mode, String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private JSONObject answer(String name, JSONObject request) throws Exception {
        if ("getZxTokenByOutToken.do".equals(name)) {
            String mobile = request.optString("mobilePhone");
            JSONObject user = state.users.get(mobile);
            String outToken = request.optString("outToken");
            if (user == null || outToken.isEmpty()
                    || !(outToken.equals(user.optString("Password")) || outToken.equals(user.optString("AccessToken")))) {
                return new JSONObject().put("result", "01").put("message", "mobile or token is wrong").put("accessToken", "");
            }
            String token = state.newToken();
            tokens.put(token, mobile);
            return new JSONObject().put("result", "00").put("message", "").put("accessToken", token);
        }
        if ("isExistEmail.do".equals(name)) {
            String email = request.optString("email");
            boolean exists = false;
            for (JSONObject user : state.users.values()) {
                exists |= !email.isEmpty() && email.equalsIgnoreCase(user.optString("Email"));
            }
            return new JSONObject().put("isExist", exists ? "1" : "0");
        }
        JSONObject user = state.users.get(tokens.get(request.optString("_accessToken")));
        if (user == null) { // a token this service did not issue: refused, in the words CreditHelper reads as "not logged in"
            return StubServer.answer("CRD002", "未登录", null);
        }
        switch (name) {
            case "qryEmail.do":
                return new JSONObject().put("result", "00").put("email", user.optString("Email"));
            case "queryUserInfo.do":
                return new JSONObject().put("result", "00").put("mobilePhone", user.optString("Mobile"))
                        .put("userFlag", user.optString("CreditUserFlag", "1"))
                        .put("customerName", user.optString("CustomerName"));
            case "sendUpdateUserInfoSmsCode.do":
                System.out.println("stub server: SMS code for " + request.optString("mobilePhone") + " is "
                        + state.newSmsCode(request.optString("mobilePhone")));
                return new JSONObject().put("result", "00");
            case "updateUserInfo.do": {
                String mobile = request.optString("mobilePhone");
                String sent = state.smsCodes.get(mobile);
                if (sent == null || !sent.equals(request.optString("verifyCode"))) {
                    return StubServer.answer("CRD003", "SMS code is wrong", null);
                }
                user.put("Identifier", request.optString("identifier"));
                user.put("CustomerName", request.optString("customerName"));
                user.put("CreditUserFlag", "2");
                user.put("AuthFlag", "1");
                return new JSONObject().put("result", "00");
            }
            case "qryPersonalScore.do":
                return new JSONObject().put("result", "00").put("score", String.valueOf(score(user)));
            default:
                return new JSONObject().put("result", "04").put("message", "no such credit service: " + name);
        }
    }

    /**
     * The stand-in's score: a base, more for a verified identity and for the steps the user
     * uploaded (one point a thousand steps, at most 200).
     */
    private int score(JSONObject user) {
        int steps = 0;
        for (JSONObject sport : state.sports) {
            if (sport.optString("UserId").equals(user.optString("UserId"))) {
                steps += sport.optInt("WalkCount") + sport.optInt("RunCount");
            }
        }
        return 350 + ("2".equals(user.optString("CreditUserFlag")) ? 100 : 0) + Math.min(200, steps / 1000);
    }
}
