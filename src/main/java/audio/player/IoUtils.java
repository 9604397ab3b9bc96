package audio.player;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Вспомогательные средства для работы с потоками ввода: пул потоков, дочитывание потока,
 * чтение текста с ограничением размера и укорачивание строк для логов.
 */
public final class IoUtils {

    /**
     * Потоки для запросов.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Handler главного потока.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Дочитывает поток до конца и закрывает его, ошибки игнорируются. */
    public static void drainAndClose(InputStream in) {
        if (in == null) return;
        // try-with-resources closes the stream even if a read fails. Errors from both reading and
        // closing are swallowed.
        try (InputStream s = in) {
            byte[] buf = new byte[4096];
            while (s.read(buf) != -1) {
                // просто пропускаем все байты
            }
        } catch (Exception ignored) {}
    }

    /** Строка для лога: "<empty>" для null, иначе не длиннее 200 символов. */
    public static String truncateForLog(String s) {
        if (s == null) return "<empty>";
        // The cut is at 200 UTF-16 chars, so a 250-char string keeps its first 200.
        return s.length() > 200 ? s.substring(0, 200) : s;
    }

    /**
     * Читает поток как текст в UTF-8; при превышении 10 МБ бросает исключение "response_too_large".
     **/
    public static String readTextCapped(InputStream in) throws Exception {
        // A null stream yields "" instead of an exception.
        if (in == null) return "";
        final int MAX = 10 * 1024 * 1024; // 10 МБ лимит
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(in, StandardCharsets.UTF_8))) {
            char[] buf = new char[4096];
            int n;
            while ((n = br.read(buf)) != -1) {
                sb.append(buf, 0, n);
                // The limit counts chars, not bytes: 10 * 1024 * 1024 = 10485760. It is checked
                // after each append, so up to 4096 chars past it are read before throwing.
                if (sb.length() > MAX) throw new Exception("response_too_large");
            }
        }
        return sb.toString();
    }
}
