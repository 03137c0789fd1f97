/*
 * Unit of work whose run may throw checked exceptions, unlike Runnable.
 */
package se.su.it.commons;

public interface Task {
    void run() throws Exception;
}
