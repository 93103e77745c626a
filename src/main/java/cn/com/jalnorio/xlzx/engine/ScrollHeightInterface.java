package cn.com.jalnorio.xlzx.engine;

/**
 * Supplies a height for a given list position to scrolling code.
 */
public interface ScrollHeightInterface {
	int getHeight(int position);
}
