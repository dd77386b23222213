/*
 * Downloads one FileItem from a peer over TCP, resuming from whatever is already on disk. The
 * constructor connects to item.host and item.port, registers the task with
 * MainApp.window.modelTasks, sends item.hash as one line and starts a worker thread. The thread
 * sends the local file length as the resume offset, then appends incoming bytes to the file in the
 * receive folder, updating the model after each buffer. It finishes with close, which removes the
 * task from the model.
 */
package wellavex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class TaskDownload extends TaskAbstract implements Runnable {

    private Socket socket;
    private BufferedReader reader;
    private PrintWriter writer;
    private Thread thread;
    private FileItem item;
    private long loaded;
    private BufferedInputStream isstream;
    private FileOutputStream ofstream;

    /** コンストラクタ */
    public TaskDownload(FileItem item) throws IOException {
        socket = null;
        reader = null;
        writer = null;
        thread = null;
        this.item = null;
        loaded = 0;
        isstream = null;
        ofstream = null;

        socket = new Socket(item.host, item.port);
        reader = new BufferedReader(new InputStreamReader(socket
                .getInputStream(), "JISAUTODETECT"));
        writer = new PrintWriter(socket.getOutputStream());

        this.item = item;
        MainApp.window.modelTasks.addItem(this);

        // The hash goes out first on this stream; the offset line that recv sends later follows
        // it.
        writer.println(item.hash);
        writer.flush();

        thread = new Thread(this);
        thread.start();
    }

    /** インタフェース実装 */
    @Override
    public void run() {
        // 受信の成否にかかわらず最後に close() する
        try {
            recv();

        } catch (Exception e) {
            /* NOP */
        } finally {
            try {
                this.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * バッファが埋まるかストリーム終端に達するまで読み込む
     *
     * @param bArray
     * @throws IOException
     * @return 読み出しByte
     */
    private int readFully(byte[] bArray) throws IOException {
        // The loop exists because one read may return fewer bytes than asked. If 300 bytes remain
        // in the stream, it returns 300; it returns 0 only when the stream is already at its end.
        int count = 0;
        int remain = bArray.length;
        int ret = 0;
        while (remain > 0) {
            /* 許容サイズでの読み込み */
            ret = isstream.read(bArray, count, remain);
            /* 読込完了で脱出 */
            if (ret < 0)
                break;
            /* 読み込んだ分を残りバイト数と配列位置に反映 */
            remain -= ret;
            count += ret;
        }
        return count;
    }

    /** データ受信 */
    private void recv() throws IOException {
        // The path is built by string concatenation, so downDir needs its trailing separator:
        // "/dl/" plus "a.txt" gives "/dl/a.txt". A name such as "../x" resolves outside the
        // folder, and the IOException ends the task through run.
        File outFile = new File(MainApp.option.downDir + item.name);
        File baseDir = new File(MainApp.option.downDir).getCanonicalFile();
        if (!isInsideDir(baseDir, outFile.getCanonicalFile())) {
            throw new IOException("invalid file name: " + item.name);
        }
        isstream = new BufferedInputStream(socket.getInputStream());
        // Append mode creates the file if it is missing and keeps existing bytes. The length read
        // just below is therefore both the resume offset and the point where writing continues.
        ofstream = new FileOutputStream(outFile, true);

        byte bArray[] = new byte[128 * 1024];
        int ret = 0;

        // 既存ファイルの続きから受信する
        loaded = outFile.length();

        writer.println(loaded);
        writer.flush();

        try {
            // Each pass asks for a full 131072-byte buffer, not capped at the remaining size. The
            // loop stops once loaded reaches item.size or readFully returns 0 at end of stream.
            while (item.size - loaded > 0) {
                ret = readFully(bArray);

                if (ret == 0)
                    break;
                ofstream.write(bArray, 0, ret);
                loaded += ret;

                /* GUI Update */
                MainApp.window.modelTasks.updateItem(this);
            }
        } finally {
            isstream.close();
            ofstream.close();
        }
    }

    /**
     * 指定ファイルが基準フォルダ配下にあるか判定する
     *
     * @param baseDir
     * @param target
     * @return 配下であれば true
     */
    private static boolean isInsideDir(File baseDir, File target) {
        String basePath = baseDir.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // The appended separator stops a sibling prefix from matching. Base "/dl" becomes "/dl/",
        // so "/dl/a" counts as inside but "/dlx/a" does not.
        return target.getPath().startsWith(basePath);
    }

    @Override
    public void close() throws IOException {
        if (writer != null)
            writer.close();
        if (socket != null)
            socket.close();
        // モデル削除
        MainApp.window.modelTasks.deleteItem(this);
    }

    //======================================================

    @Override
    public String getName() {
        return item.name;
    }

    @Override
    public String getType() {
        return "受信タスク";
    }

    @Override
    public String getStatus() {
        // The percent is a truncated integer: loaded 512 of size 2048 gives "25% - 512/2048". With
        // size 0 and nothing loaded, 0.0/0 is NaN and the cast yields 0.
        int per = (int) (((double) loaded / item.size) * 100);
        return per + "% - " + loaded + "/" + item.size;
    }
}
