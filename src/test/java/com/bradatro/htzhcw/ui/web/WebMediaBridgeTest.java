package com.bradatro.htzhcw.ui.web;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.baidu.idl.face.platform.FaceDetectActivity;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.lml.FunctionImpl;
import com.bradatro.htzhcw.ui.activity.face.FaceDetectExpActivity;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import java.util.function.Consumer;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import me.zhouzhuo810.cameracardcrop.CropActivity;

/** The page's album, camera, file, QR, OCR, face and fingerprint jobs, from FunctionImpl to the page's callback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebMediaBridgeTest {
    private MainWebActivity web;
    private FunctionImpl page;
    private File dir;

    @Before
    public void setUp() {
        Security.addProvider(new FakeKeyStore());
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @After
    public void tearDown() {
        Security.removeProvider("AndroidKeyStore");
        MatisseActivity.setSourceDir(null);
    }

    private void open(boolean granted) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        web = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        page = web.getFunctionImpl();
    }

    /** Runs the screen the bridge started, lets the user act on it, and hands its result back. */
    private <T extends Activity> void screen(Class<T> type, Consumer<T> user) {
        IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        if (user != null) user.accept(screen);
        shadowOf(web).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Ticks the given rows of a picker's list and confirms. */
    private static void pick(Activity picker, int... rows) {
        ListView list = picker.findViewById(android.R.id.list);
        for (int row : rows) list.performItemClick(null, row, row);
        picker.findViewById(android.R.id.button1).performClick();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private String evaluated() { return shadowOf(web.getWebView()).getLastEvaluatedJavascript(); }

    private String loaded() { return shadowOf(web.getWebView()).getLastLoadedUrl(); }

    private void awaitJs(String prefix) throws InterruptedException {
        TestBackend.await(() -> evaluated() != null && evaluated().startsWith(prefix));
    }

    private File save(Bitmap b, String name) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private File png(String name, int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        return save(b, name);
    }

    private static boolean isJpeg(String base64) {
        byte[] b = Base64.decode(base64, Base64.DEFAULT);
        return (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
    }

    @Test
    public void albumGivesTwoBase64Jpegs() throws Exception {
        open(true);
        MatisseActivity.setSourceDir(png("album/a.png", 12, 8).getParentFile());
        png("album/b.png", 8, 12);
        page.openPhotoAlbum();
        screen(MatisseActivity.class, m -> pick(m, 0, 1));
        String prefix = "javascript:getPhotoAlbum('";
        awaitJs(prefix);
        List<String> images = JSON.parseArray(evaluated().substring(prefix.length(), evaluated().length() - 2), String.class);
        assertEquals(2, images.size());
        assertTrue(isJpeg(images.get(0)) && isJpeg(images.get(1)));

        page.photoAutoCut(); // the same picker, answered to SetPhotoAutoCut
        screen(MatisseActivity.class, m -> pick(m, 1));
        awaitJs("javascript:SetPhotoAutoCut('[\"");
        page.openUploadMenu("photo");
        clickText(ShadowDialog.getLatestDialog(), "文件选择");
        assertEquals(LFilePickerActivity.class.getName(),
                shadowOf(web).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void takePicCropsAndSendsTheJpeg() throws Exception {
        open(true);
        CropActivity.setSourceImagePath(png("card.png", 40, 40).getPath());
        page.takePic(0);
        screen(CropActivity.class, null);
        awaitJs("javascript:getPhotoAlbum('[\"");
    }

    @Test
    public void openDocumentSendsThePickedFile() throws Exception {
        open(true);
        File doc = new File(Environment.getExternalStorageDirectory(), "note.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        page.openDocument();
        screen(LFilePickerActivity.class, p -> {
            ListView list = p.findViewById(android.R.id.list);
            for (int i = 0; i < list.getCount(); i++) if ("note.txt".equals(list.getAdapter().getItem(i))) pick(p, i);
        });
        awaitJs("javascript:getPhotoAlbum('attachments',");
        assertTrue(evaluated().contains("note.txt") && evaluated().contains(Base64.encodeToString("hello".getBytes(), Base64.NO_WRAP)));
    }

    @Test
    public void scanningAQrCodeSendsItsText() throws Exception {
        open(true);
        BitMatrix m = new QRCodeWriter().encode("https://pay.example/收款?id=7", BarcodeFormat.QR_CODE, 120, 120,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap qr = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) qr.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        CaptureActivity.setSourceImagePath(save(qr, "qr.png").getPath());
        page.openCameraQRcode();
        screen(CaptureActivity.class, null);
        assertEquals("javascript:doRegReturn(\"https://pay.example/收款?id=7\")", loaded());
    }

    @Test
    public void missingPermissionsAreAskedForFirst() throws Exception {
        open(false);
        page.openCameraQRcode();
        assertNull(shadowOf(web).getNextStartedActivityForResult());
        clickText(ShadowDialog.getLatestDialog(), "是");
        assertTrue(Arrays.asList(shadowOf(web).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));

        // the album asks through AndPermission's bridge service, which the manifest declares
        shadowOf(web).clearNextStartedActivities();
        Intent bridge = new Intent(web.getPackageName() + ".andpermission.bridge").setPackage(web.getPackageName());
        assertNotNull(web.getPackageManager().resolveService(bridge, 0));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bridge,
                new ComponentName(web, BridgeService.class), Robolectric.buildService(BridgeService.class).create().get().onBind(bridge));
        page.openPhotoAlbum();
        clickText(ShadowDialog.getLatestDialog(), "是");
        TestBackend.await(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent ask = shadowOf(web).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(Arrays.asList(ask.getStringArrayExtra("KEY_PERMISSIONS")).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void bankCardNeedsTheTokenThenIsRecognised() throws Exception {
        open(true);
        page.openCameraToBankCard();
        assertEquals("token还未成功获取", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivityForResult());

        page.getBaiduToken();
        idle();
        File card = png("bank.png", 16, 10);
        Files.write(new File(card.getPath() + ".txt").toPath(), "6222 0202 0000 1234\n中国工商银行".getBytes(StandardCharsets.UTF_8));
        CameraActivity.setSourceImagePath(card.getPath());
        page.openCameraToBankCard();
        screen(CameraActivity.class, null);
        awaitJs("javascript:setCameraToBankCardResult");
        assertEquals("javascript:setCameraToBankCardResult(\"中国工商银行\",\"6222 0202 0000 1234\")", evaluated());

        page.sfzCamera("shootSfzA");
        screen(CameraActivity.class, null);
        String prefix = "javascript:getPhotoAlbum('[\"";
        awaitJs(prefix);
        byte[] photo = Base64.decode(evaluated().substring(prefix.length(), evaluated().indexOf('"', prefix.length())), Base64.DEFAULT);
        assertEquals(16, android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth()); // the card
    }

    @Test
    public void facePhotoGoesToThePage() throws Exception {
        open(true);
        FaceDetectActivity.setSourceImagePath(png("face.png", 20, 24).getPath());
        page.getPhoto();
        screen(FaceDetectExpActivity.class, null);
        String prefix = "javascript:setMHP('2','data:image/png;base64,";
        assertTrue(loaded(), loaded().startsWith(prefix));
        assertTrue(isJpeg(loaded().substring(prefix.length(), loaded().length() - 2)));
    }

    @Test
    public void noFaceTakenAsksForAnotherShot() {
        open(true);
        FaceDetectActivity.setSourceImagePath(null);
        page.getPhoto();
        screen(FaceDetectExpActivity.class, null);
        String text = textIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(text, text.contains("\n照片拍摄失败！请再次拍摄\n"));
    }

    private ShadowFingerprintManager fingerprint(boolean enrolled) {
        ShadowFingerprintManager fp = Shadow.extract(web.getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setHasEnrolledFingerprints(enrolled);
        shadowOf(web.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        return fp;
    }

    private View fingerprintDialog(String params) {
        page.doBiometrics(params);
        idle();
        return ((DialogFragment) web.getFragmentManager().findFragmentByTag("fingerprint")).getView();
    }

    @Test
    public void fingerprintOnAnEnrolledDevice() {
        open(true);
        ShadowFingerprintManager fp = fingerprint(true);
        page.checkBiometrics();
        idle();
        assertEquals("javascript:setCheckBiometricsResult('1')", evaluated());

        String params = "{\"callbackTitle\":\"密码验证\",\"callbackMethod\":\"usePassword\"}";
        View dialog = fingerprintDialog(params);
        fp.authenticationFails();
        assertTrue(textIn(dialog).contains("指纹认证失败，请再试一次"));
        fp.authenticationSucceeds();
        idle();
        assertTrue(evaluated(), evaluated().matches("javascript:setDoBiometricsResult\\('.+'\\)"));

        clickText(fingerprintDialog(params), "密码验证");
        idle();
        assertEquals("javascript:usePassword()", evaluated());
    }

    @Test
    public void fingerprintNotEnrolledSendsTheUserToSettings() {
        open(true);
        fingerprint(false);
        page.doBiometrics("{}");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(textIn(d.getWindow().getDecorView()).contains("您至少需要在系统设置中添加一个指纹"));
        clickText(d, "好的，我去录入指纹");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());
    }

    private static void clickText(Dialog d, String text) {
        assertTrue(text, clickText(d.getWindow().getDecorView(), text));
        idle();
    }

    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String textIn(View v) {
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(' ').append(textIn(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The device's key store (Robolectric has none): AES keys kept in memory under their alias. */
    public static final class FakeKeyStore extends Provider {
        static final Map<String, Key> KEYS = new HashMap<>();

        public FakeKeyStore() {
            super("AndroidKeyStore", "1", "test key store");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Gen.class.getName());
        }

        public static final class Gen extends KeyGeneratorSpi {
            private String alias;
            protected void engineInit(SecureRandom r) { }
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
            protected void engineInit(int size, SecureRandom r) { }
            protected SecretKey engineGenerateKey() {
                SecretKey key = new SecretKeySpec(new SecureRandom().generateSeed(16), "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static final class Store extends KeyStoreSpi {
            public Key engineGetKey(String a, char[] p) { return KEYS.get(a); }
            public Certificate[] engineGetCertificateChain(String a) { return null; }
            public Certificate engineGetCertificate(String a) { return null; }
            public Date engineGetCreationDate(String a) { return null; }
            public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { KEYS.put(a, k); }
            public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { }
            public void engineSetCertificateEntry(String a, Certificate c) { }
            public void engineDeleteEntry(String a) { KEYS.remove(a); }
            public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
            public int engineSize() { return KEYS.size(); }
            public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
            public boolean engineIsCertificateEntry(String a) { return false; }
            public String engineGetCertificateAlias(Certificate c) { return null; }
            public void engineStore(OutputStream o, char[] p) { }
            public void engineLoad(InputStream i, char[] p) { }
        }
    }
}
