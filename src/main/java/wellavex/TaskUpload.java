/*
 * Serves one file to a downloading peer over an accepted socket. The worker thread reads the
 * requested hash, looks up the FileItem through MainApp.files and registers the task with
 * MainApp.window.modelTasks. It then reads the peer's resume offset, seeks to it in the file in
 * the send folder, and streams the rest in buffers, updating the model after each. close runs at
 * the end and removes the task from the model.
 */
package wellavex;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.Socket;

public class TaskUpload extends TaskAbstract implements Runnable {

    private Socket socket;
    private BufferedReader reader;
    private PrintWriter writer;
    private Thread thread;
    private FileItem item;
    private long loaded;
    private RandomAccessFile ifstream;
    private BufferedOutputStream osstream;

    /** コンストラクタ */
    public TaskUpload(Socket socket) throws IOException {
        this.socket = socket;
        reader = new BufferedReader(new InputStreamReader(socket
                .getInputStream(), "JISAUTODETECT"));
        writer = new PrintWriter(socket.getOutputStream());
        this.thread = null;
        this.item = null;
        loaded = 0;
        ifstream = null;
        osstream = null;

        thread = new Thread(this);
        thread.start();
    }

    /** インタフェース実装 */
    @Override
    public void run() {
        // 送信の成否にかかわらず最後に close() する
        try {
            // Hash取得 - リストから一致するFileItem取得 (待受スレッドを止めないよう、このスレッドで読む)
            String digest = reader.readLine();

            this.item = MainApp.files.getItem(digest);
            // The task is registered only after item is assigned, because getName and getStatus
            // read its fields.
            MainApp.window.modelTasks.addItem(this);

            send();

        } catch (IOException e) {
            /* NOP */
        } finally {
            try {
                this.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * バッファが埋まるかファイル終端に達するまで読み込む
     *
     * @param bArray
     * @throws IOException
     * @return 読み出しByte
     */
    private int readFully(byte[] bArray) throws IOException {
        // Returns fewer bytes than the buffer size only at end of file; for example, it returns
        // 1000 when 1000 bytes remain past the current position.
        int count = 0;
        int remain = bArray.length;
        int ret = 0;
        while (remain > 0) {
            /* 許容サイズでの読み込み */
            ret = ifstream.read(bArray, count, remain);
            /* 読込完了で脱出 */
            if (ret < 0)
                break;
            /* 読み込んだ分を残りバイト数と配列位置に反映 */
            remain -= ret;
            count += ret;
        }
        return count;
    }

    /** データ送信 */
    private void send() throws IOException {
        ifstream = new RandomAccessFile(MainApp.option.upDir + item.name, "r");
        osstream = new BufferedOutputStream(socket.getOutputStream());

        byte bArray[] = new byte[128 * 1024];
        int ret = 0;

        // 相手が受信済みの位置から送信する
        loaded = Long.parseLong(reader.readLine());
        // Seeking to the offset sent by the downloader (for example 4096 for a partly received
        // file) skips the bytes it already has. loaded starts there, so progress counts the whole
        // file.
        ifstream.seek(loaded);

        try {
            // The loop ends when loaded reaches item.size or when readFully returns 0 at end of
            // file, whichever comes first.
            while (item.size - loaded > 0) {
                ret = readFully(bArray);

                if (ret == 0)
                    break;
                osstream.write(bArray, 0, ret);
                loaded += ret;

                /* GUI Update */
                MainApp.window.modelTasks.updateItem(this);
            }
        } finally {
            ifstream.close();
            // Closing this stream flushes the last buffer, and because it wraps a socket stream,
            // it also closes the socket.
            osstream.close();
        }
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
        return "送信タスク";
    }

    @Override
    public String getStatus() {
        // Same truncated percent as the download side: 3000 of 4000 bytes shows "75% - 3000/4000".
        int per = (int) (((double) loaded / item.size) * 100);
        return per + "% - " + loaded + "/" + item.size;
    }
}
