/*
 * Accepts incoming connections on the MainApp.option.listen port in its own thread. Each
 * connection is wrapped in a TaskUpload, which runs on its own thread, and added to MainApp.tasks.
 * close shuts the server socket, which makes the blocked accept throw and ends the loop.
 */
package wellavex;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TaskListener implements Runnable {

	/** ソケット宣言 */
	private ServerSocket listen;

	/** 雑多宣言 */
	private Thread thread;

	public TaskListener() throws IOException {
		listen = null;
		thread = null;

		listen = new ServerSocket(MainApp.option.listen);
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		// 接続ごとに送信タスクを生成する
		try {
			while (!listen.isClosed()) {
				Socket socket = listen.accept();
				TaskUpload task = new TaskUpload(socket);
				MainApp.tasks.addItem(task);
			}
		} catch (IOException e) {
			/* NOP */
		}
	}

	public void close() throws IOException {
		if (listen != null) listen.close();

		thread = null;
	}
}
