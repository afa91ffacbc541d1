/*
 * A destination for log entries, each given as a title and its content.
 */
package app.util;

/**
 * 	日志输出目标
 * 
 */
public interface LogSink {

	void write(String title, String content);
}
