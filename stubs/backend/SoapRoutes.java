// Stand-in for the unit's 云证通 (CFCA) SOAP 1.1 service at its yztUrl (namespace
// http://service.bradatro.com/), the service CFCAImpl calls through ksoap2:
//   getUserAutherInfo(random, idType, idNo, phoneNo) -> the login authorisation text for the HKE
//       server random (the user must be known: phoneNo is a user's phone, idNo must match if the
//       user record has one);
//   getP1SignValue(orgSignContent) -> the service's PKCS#1 signature (SHA256withRSA, base64) of the
//       text, which the HKE SDK wants beside every login and business signature;
//   verifyP7Sign(p7SignValue, orgContent) -> "true" when p7SignValue is a signature made by the HKE
//       stand-in (base64 of {"alg","cert","sig","data"}, see cn.com.cfca.sdk.hke.HKEWithPasswordApi)
//       whose SHA256withRSA signature verifies with its certificate key and whose data is orgContent.
// A bad request is answered with a SOAP Fault.
package backend;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class SoapRoutes {
    static final String NS = "http://service.bradatro.com/";
    static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SIGN_ALG = "SHA256withRSA";

    private final Backend b;
    /** The service's own signing key (made at start). */
    private final KeyPair serviceKey;

    private SoapRoutes(Backend b) throws GeneralSecurityException {
        this.b = b;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        serviceKey = generator.generateKeyPair();
    }

    /** Serves the SOAP service at the path of every unit's yztUrl (and at /soap). */
    static void install(Backend b) {
        SoapRoutes s;
        try {
            s = new SoapRoutes(b);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        Set<String> paths = new LinkedHashSet<>();
        paths.add("/soap");
        for (Map<String, Object> unit : b.list("units")) {
            String url = Backend.str(unit, "yztUrl").trim();
            if (url.isEmpty()) continue;
            try {
                String path = URI.create(url).getPath();
                if (path != null && !path.isEmpty()) paths.add(path);
            } catch (IllegalArgumentException ignored) {
                // not a URL: that unit has no service here
            }
        }
        for (String path : paths) {
            b.routeRaw(path, s::handle);
        }
    }

    private Backend.Raw handle(String body) {
        String operation = "";
        try {
            Element call = parseCall(body);
            operation = call.getLocalName();
            if (!NS.equals(call.getNamespaceURI())) {
                return fault("soap:Client", "unknown namespace: " + call.getNamespaceURI());
            }
            Map<String, String> params = params(call);
            String result;
            switch (operation) {
                case "getUserAutherInfo":
                    result = getUserAutherInfo(params);
                    break;
                case "getP1SignValue":
                    result = getP1SignValue(params);
                    break;
                case "verifyP7Sign":
                    result = String.valueOf(verifyP7Sign(params));
                    break;
                default:
                    return fault("soap:Client", "unknown operation: " + operation);
            }
            return answer(operation, result);
        } catch (IllegalArgumentException e) {
            return fault("soap:Client", e.getMessage());
        } catch (Exception e) {
            return fault("soap:Server", operation + " failed: " + e);
        }
    }

    // ---- operations ----

    private String getUserAutherInfo(Map<String, String> p) {
        String random = required(p, "random");
        String idType = required(p, "idType");
        String idNo = required(p, "idNo");
        String phoneNo = required(p, "phoneNo");
        if (!random.matches("[0-9a-fA-F]{16,}")) {
            throw new IllegalArgumentException("random is not a server random");
        }
        Map<String, Object> user = b.find("users", "phone", phoneNo);
        if (user == null) {
            throw new IllegalArgumentException("no user with phone " + phoneNo);
        }
        if (!Backend.str(user, "idNo").isEmpty() && !Backend.str(user, "idNo").equals(idNo)) {
            throw new IllegalArgumentException("idNo does not match the user");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("random", random);
        info.put("idType", idType);
        info.put("idNo", idNo);
        info.put("phoneNo", phoneNo);
        info.put("userid", Backend.str(user, "userid"));
        info.put("time", System.currentTimeMillis());
        return Backend.Json.write(info);
    }

    private String getP1SignValue(Map<String, String> p) throws GeneralSecurityException {
        String content = p.get("orgSignContent");
        if (content == null || content.isEmpty()) {
            throw new IllegalArgumentException("orgSignContent is empty");
        }
        Signature signer = Signature.getInstance(SIGN_ALG);
        signer.initSign(serviceKey.getPrivate());
        signer.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** Really checks the HKE signature: format, certificate key, signature, and the original text. */
    private boolean verifyP7Sign(Map<String, String> p) {
        String p7 = p.get("p7SignValue");
        String original = p.get("orgContent");
        if (p7 == null || p7.isEmpty() || original == null) {
            return false;
        }
        try {
            String json = new String(Base64.getMimeDecoder().decode(p7), StandardCharsets.UTF_8);
            Map<String, Object> sig = Backend.Json.parseObject(json);
            if (!SIGN_ALG.equals(Backend.str(sig, "alg"))) return false;
            if (!original.equals(Backend.str(sig, "data")) || sig.get("data") == null) return false;
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(Backend.str(sig, "cert"))));
            Signature verifier = Signature.getInstance(SIGN_ALG);
            verifier.initVerify(key);
            verifier.update(original.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getMimeDecoder().decode(Backend.str(sig, "sig")));
        } catch (RuntimeException | GeneralSecurityException e) {
            // not base64 / not the HKE format / not a key / not a signature
            return false;
        }
    }

    // ---- SOAP 1.1 ----

    private static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new IllegalArgumentException(name + " is required");
        }
        return v.trim();
    }

    /** The operation element: the first element child of Envelope/Body. */
    private static Element parseCall(String body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        f.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        f.setExpandEntityReferences(false);
        DocumentBuilder builder = f.newDocumentBuilder();
        Document doc;
        try {
            doc = builder.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not a SOAP envelope: " + e.getMessage());
        }
        Element env = doc.getDocumentElement();
        if (!ENV_NS.equals(env.getNamespaceURI()) || !"Envelope".equals(env.getLocalName())) {
            throw new IllegalArgumentException("not a SOAP 1.1 envelope");
        }
        for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ENV_NS.equals(n.getNamespaceURI()) && "Body".equals(n.getLocalName())) {
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) return (Element) c;
                }
            }
        }
        throw new IllegalArgumentException("SOAP body is empty");
    }

    /** Parameters by local name; xsi:nil="true" gives null. */
    private static Map<String, String> params(Element call) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            boolean nil = "true".equals(e.getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "nil"));
            out.put(e.getLocalName(), nil ? null : e.getTextContent());
        }
        return out;
    }

    private static Backend.Raw answer(String operation, String result) {
        return xml("<ns2:" + operation + "Response xmlns:ns2=\"" + NS + "\"><return>" + escape(result)
                + "</return></ns2:" + operation + "Response>");
    }

    private static Backend.Raw fault(String code, String message) {
        return xml("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(String.valueOf(message))
                + "</faultstring></soap:Fault>");
    }

    private static Backend.Raw xml(String body) {
        String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV_NS + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
        return new Backend.Raw("text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
