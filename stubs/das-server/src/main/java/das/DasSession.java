/*
 * Stand-in for the authentication server (DAS): one client session. It holds the session's
 * Diffie-Hellman state and RC4 key, decrypts RC4 requests (<doc>BASE64</doc>), and answers the
 * das.* and dcs.* XML-RPC calls against the server's data and tokens. A reply is a vector: "OK"
 * then the results, or an error code alone.
 */
package das;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class DasSession implements XmlRpcHandler {

    /** The group's prime for each key length, made once and shared by the sessions, as a fixed DH group is. */
    private static final Map<Integer, BigInteger> PRIMES = new ConcurrentHashMap<>();

    private final DasServer server;
    private final String id;
    private final XmlRpcServer rpc = new XmlRpcServer();
    private final SecureRandom random = new SecureRandom();
    private BigInteger p, y;
    private byte[] key;
    private boolean encrypted;

    DasSession(DasServer server, String id) {
        this.server = server;
        this.id = id;
        rpc.addHandler("das", this);
        rpc.addHandler("dcs", this);
    }

    /** Runs one XML-RPC request body, RC4-encrypted or plain; returns the reply's bytes. */
    byte[] execute(byte[] request, boolean rc4) throws Exception {
        if (rc4) {
            String doc = parse(new String(request, "UTF-8")).getDocumentElement().getTextContent();
            request = rc4(Base64.decodeBase64(doc));
        }
        encrypted = rc4;
        return rpc.execute(new ByteArrayInputStream(request));
    }

    public Object execute(String method, Vector params) throws Exception {
        String where = method + " [session " + id + ", " + (encrypted ? "RC4" : "plain") + "] -> ";
        try {
            Vector result = call(method, params);
            System.out.println(where + result.get(0));
            return result;
        } catch (Exception e) {
            System.out.println(where + "fault " + e);
            throw e;
        }
    }

    private Vector call(String method, Vector a) throws Exception {
        switch (method) {
        case "dcs.kxa": {
            p = PRIMES.computeIfAbsent((Integer) a.get(0), bits -> BigInteger.probablePrime(bits, random));
            y = new BigInteger(p.bitLength() - 1, random);
            BigInteger g = BigInteger.TWO;
            return reply("OK", new Vector(Arrays.asList(unsigned(p), unsigned(g), unsigned(g.modPow(y, p)))));
        }
        case "dcs.kxb": {
            byte[] k = new BigInteger(1, (byte[]) a.get(0)).modPow(y, p).toByteArray();
            key = (k[0] == 0 && k.length % 8 != 0) ? Arrays.copyOfRange(k, 1, k.length) : k;
            return reply("OK");
        }
        case "das.getErrorMessage":
            return reply("OK", server.data.getProperty("message." + a.get(0), String.valueOf(a.get(0))));
        case "das.getPolicy": {
            String m = (String) ((Hashtable) a.get(0)).get("method");
            Hashtable policy = new Hashtable();
            policy.put("settings", "<settings><autoActivate>" + policy(m, "autoActivate") + "</autoActivate></settings>");
            policy.put("options", "<options><includeDeviceInfo>" + policy(m, "includeDeviceInfo") + "</includeDeviceInfo></options>");
            return reply("OK", policy);
        }
        case "das.login": {
            Map<String, String> c = fields((String) a.get(2));
            String password = server.data.getProperty("user." + c.get("loginName"));
            return reply(password != null && password.equals(c.get("password")) ? "OK" : "E-STATICPASS-INCORRECT");
        }
        case "das.verifyCredential2": {
            Map<String, String> c = fields((String) a.get(3));
            DasServer.Token t = server.tokens.get(key(a.get(1), a.get(2), c.get("method"), c.get("deviceId")));
            if (t == null) return reply("E-TOKEN-NOT-FOUND");
            if (!"ACTIVE".equals(t.status)) return reply("E-TOKEN-INACTIVE");
            if (!Objects.equals(t.fingerprint, c.get("fingerprint"))) return reply("E-CREDENTIAL-INCORRECT");
            byte[] ticket = new byte[16];
            random.nextBytes(ticket);
            Hashtable meta = new Hashtable();
            meta.put("ticket", HexFormat.of().formatHex(ticket));
            return reply("OK", t.id, meta);
        }
        case "das.createToken": {
            Hashtable h = (Hashtable) a.get(2);
            String m = (String) h.get("method");
            Map<String, String> c = fields((String) h.get("credential"));
            String k = key(a.get(0), a.get(1), m, c.get("deviceId"));
            if (server.tokens.containsKey(k)) return reply("E-TOKEN-EXISTS");
            DasServer.Token t = new DasServer.Token();
            t.id = "AID=" + a.get(0) + ",UID=" + a.get(1) + ",MTD=" + m + ",TCLS=" + c.get("domain") + ",TDID=" + c.get("deviceId");
            t.uid = String.valueOf(a.get(1));
            t.method = m;
            t.serial = String.format("%08d", server.tokens.size() + 1);
            t.status = policy(m, "autoActivate") ? "ACTIVE" : "INACTIVE";
            t.description = String.valueOf(h.getOrDefault("description", ""));
            t.fingerprint = c.get("fingerprint");
            server.tokens.put(k, t);
            return reply("OK", t.id);
        }
        case "das.queryTokenInfo": case "das.sendActivateCode": case "das.activateToken":
        case "das.verifyActivateCode": case "das.updateToken":
            break;
        default:
            throw new NoSuchMethodException(method);
        }
        DasServer.Token t = token(a.get(0));
        if (t == null) return reply("E-TOKEN-NOT-FOUND");
        switch (method) {
        case "das.queryTokenInfo": {
            Hashtable info = new Hashtable();
            info.put("serial", t.serial);
            info.put("status", t.status);
            info.put("method", t.method);
            info.put("description", t.description);
            return reply("OK", info);
        }
        case "das.sendActivateCode":
            t.code = String.format("%06d", random.nextInt(1000000));
            server.lastCode = t.code;
            System.out.println("outbox: " + ((Hashtable) a.get(1)).get("channel") + " to " + t.uid + " for " + t.id + ": code " + t.code);
            return reply("OK");
        case "das.activateToken":
            if (t.code == null || !Arrays.equals(MessageDigest.getInstance("SHA-1").digest(t.code.getBytes()), (byte[]) a.get(1)))
                return reply("E-ACTIVATE-CODE-INCORRECT");
            t.status = "ACTIVE";
            return reply("OK");
        case "das.verifyActivateCode":
            return reply(t.code != null && t.code.equals(a.get(1)) ? "OK" : "E-ACTIVATE-CODE-INCORRECT");
        case "das.updateToken":
            t.fingerprint = fields((String) ((Hashtable) a.get(1)).get("credential")).get("fingerprint");
            return reply("OK");
        default:
            throw new NoSuchMethodException(method);
        }
    }

    private boolean policy(String method, String name) {
        return Boolean.parseBoolean(server.data.getProperty("policy." + method + "." + name));
    }

    /** The token that a client-built token id names, by its AID, UID, MTD and TDID; else null. */
    private DasServer.Token token(Object tokenId) {
        Map<String, String> f = new HashMap<>();
        for (String part : String.valueOf(tokenId).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) f.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return server.tokens.get(key(f.get("AID"), f.get("UID"), f.get("MTD"), f.get("TDID")));
    }

    private static String key(Object appId, Object userId, Object method, Object deviceId) {
        return appId + "," + userId + "," + method + "," + deviceId;
    }

    private static Vector reply(Object... items) {
        return new Vector(Arrays.asList(items));
    }

    /** Each element's text by element name (method, loginName, password, deviceId, domain, fingerprint, ...). */
    private static Map<String, String> fields(String xml) throws Exception {
        Map<String, String> f = new HashMap<>();
        NodeList all = parse(xml).getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) f.put(all.item(i).getNodeName(), all.item(i).getTextContent());
        return f;
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** Unsigned big-endian bytes: without the sign byte. */
    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return (b[0] == 0 && b.length > 1) ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    /** Standard RC4 with a fresh state keyed by the session key. */
    private byte[] rc4(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + key[i % key.length]) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }
}
