/*
 * Builds the parameter list actually sent for a request, together with its signature. Provider
 * params and request params are merged, and empty ones are dropped. Text fields are folded into a
 * single JSON string, while file fields pass through untouched. A Policy, a signature and a Time
 * param derived from that JSON are then prepended. Text fields therefore travel only inside the
 * Policy and never as separate params.
 */
package net.fenrezo.android.core.http;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****************************************************************************
 * |||                                                                      *
 * ||| 加签                                                                  *
 * |||                                                                      *
 ****************************************************************************/
class RequestSigner {

    /**
     * These four constants are the names of the params this class adds. Strategy 1 uses Signature,
     * and the other strategy uses Sign.
     */
    private static final String timeKey = "Time";
    private static final String signatureKey = "Signature";
    private static final String policyKey = "Policy";
    private static final String signKey = "Sign";
    /**
     * The key handed to CommonUtils.encryptParam when the non-MD5 strategy builds its Policy.
     */
    private static final String secretKey = "YOUR_ENCRYPT_KEY";

    /**
     * Returns a new list ordered as Policy, signature, Time, then the file params in input order.
     * Any signStrategy other than 1 takes the simple path.
     */
    static List<RequestParam> signParams(List<RequestParam> paramList, int signStrategy, ApiClient.ParamProvider paramProvider) {
        List<RequestParam> customParams = null;
        if (paramProvider != null) {
            customParams = paramProvider.getParams();
        }
        if (customParams == null) {
            customParams = new ArrayList<>();
        }
        if (paramList != null && paramList.size() != 0) {
            // Request params come after provider params, so on a duplicate name the request value
            // wins when put into normalParams. For example, provider uid=1 and request uid=2 yield
            // uid=2 in the JSON.
            customParams.addAll(paramList);
        }

        String textPart = "";
        List<RequestParam> binarySignParams = new ArrayList<>();
        Map<String, Object> normalParams = new HashMap<>();
        for (RequestParam curParam : customParams) {
            // Params that HttpLogger.hasValue rejects are skipped entirely: neither signed nor
            // returned.
            if (!HttpLogger.hasValue(curParam)) {
                continue;
            }

            if (curParam.isFormField()) {
                normalParams.put(curParam.getName(), curParam.getValue());
            } else {
                binarySignParams.add(curParam);
            }
        }
        // With no text fields, textPart stays "". The Policy and signature helpers then all yield
        // "", while Time is still added.
        if (normalParams.size() != 0) {
            textPart = app.util.JsonUtils.toJson(normalParams);
        }

        HttpLogger.logDebug("REQUEST_PARAM-----> " + textPart);
        HttpLogger.logParams(binarySignParams);
        // strategy 1: base64 policy with md5 signature
        if (signStrategy == 1) {
            addMd5Signature(textPart, binarySignParams);
        } else {
            addSimpleSignature(textPart, binarySignParams);
        }
        return binarySignParams;
    }

    private static void addSimpleSignature(String paramPart, List<RequestParam> binarySignParams) {
        RequestParam policyParam = new RequestParam(policyKey, encryptParams(paramPart));
        RequestParam signParam = new RequestParam(signKey, hashParams(paramPart));

        // Each param is inserted at index 0 in reverse, which leaves Policy first, the signature
        // second and Time third.
        binarySignParams.add(0, new RequestParam(timeKey, currentTimestamp()));// 时间戳
        binarySignParams.add(0, signParam);// signature
        binarySignParams.add(0, policyParam);// policy
    }

    private static String md5Sign(String paramPart, byte[] policyByte) throws NoSuchAlgorithmException {
        // The digest covers the Base64 bytes of the JSON followed by a fixed salt, not the raw
        // JSON.
        MessageDigest signBytes = MessageDigest.getInstance("MD5");
        signBytes.update(policyByte);
        signBytes.update("YOUR_SIGN_SALT".getBytes());
        String signAscii = "";
        // The digest is turned into hex only when there was JSON text. For empty params the
        // Signature value is "".
        if (!TextUtils.isEmpty(paramPart)) {
            signAscii = app.util.CommonUtils.digestToHex(signBytes);
        }
        return signAscii;
    }

    private static void addMd5Signature(String paramPart, List<RequestParam> binarySignParams) {
        // Base64.DEFAULT inserts line breaks and a trailing newline. The Policy text and the MD5
        // input use these same bytes.
        byte[] policyByte = Base64.encode(paramPart.getBytes(), Base64.DEFAULT);
        try {
            String policyText = bytesToText(paramPart, policyByte);
            RequestParam policyParam = new RequestParam(policyKey, policyText);// 将参数做base64编码，得到policy参数
            RequestParam signParam = new RequestParam(signatureKey, md5Sign(paramPart, policyByte));// 使用base64后，将此base64编码与密钥连接在一起，再计算md5的值

            binarySignParams.add(0, new RequestParam(timeKey, currentTimestamp()));// 时间戳
            binarySignParams.add(0, signParam);// signature
            binarySignParams.add(0, policyParam);// policy
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // On either exception none of the three params are added, so the caller receives only
            // the file params.
            HttpLogger.logError(e);
        }
    }

    private static String encryptParams(String paramPart) {
        String signAscii = "";
        if (!TextUtils.isEmpty(paramPart)) {
            signAscii = app.util.CommonUtils.encryptParam(paramPart, secretKey);
        }
        return signAscii;
    }

    private static String hashParams(String paramPart) {
        String signAscii = "";
        if (!TextUtils.isEmpty(paramPart)) {
            signAscii = app.util.CommonUtils.md5(paramPart);
        }
        return signAscii;
    }

    private static String bytesToText(String paramPart, byte[] policyByte) throws UnsupportedEncodingException {
        String policyText = "";
        if (!TextUtils.isEmpty(paramPart)) {
            // Converts the Base64 bytes to text with HttpLogger's charset. Empty input gives "",
            // matching md5Sign.
            policyText = new String(policyByte, HttpLogger.CHARSET.name());
        }
        return policyText;
    }

    private static String currentTimestamp() {
        // Milliseconds since the epoch, as a decimal string.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Returns false for File and byte[] values and true for anything else, including null.
     */
    static boolean isSignable(Object value) {
        return !((value instanceof File)
                || (value instanceof byte[]));
    }
}
