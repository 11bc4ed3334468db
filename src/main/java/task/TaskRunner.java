/*
 * Contract for running a Task2, whose execute yields a T, with runTask returning a T.
 */
package task;

public interface TaskRunner {

    public interface Task2<T> {
        T execute();
    }

    <T> T runTask(Task2<T> task);
}
