package cn.com.jalnorio.xlzx.engine;

/**
 * Hears how far, in px, a pull-down went when it was let go.
 */
public interface ScrollHeightInterface {
	int getHeight(int pulledHeight);
}
