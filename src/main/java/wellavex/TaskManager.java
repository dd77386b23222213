/*
 * Keeps the list of tasks; close and deleteItem both call a task's close before removing it. In
 * close, a task whose close throws stops the loop and stays at the head of the list.
 */
package wellavex;

import java.io.IOException;
import java.util.ArrayList;

public class TaskManager {
	/** 変数宣言 */
	private ArrayList<TaskAbstract> tasks;

	public TaskManager() {
		tasks = new ArrayList<TaskAbstract>();
	}

	/** 全タスクを閉じる */
	public void close() throws IOException {
		while (!tasks.isEmpty()) {
			tasks.get(0).close();
			tasks.remove(0);
		}
	}

	/** 新規タスク追加 */
	public void addItem(TaskAbstract task) {
		tasks.add(task);
	}

	/** タスク削除 */
	public void deleteItem(TaskAbstract task) throws IOException {
		task.close();
		tasks.remove(task);
	}
}
