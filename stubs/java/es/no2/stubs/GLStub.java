package es.no2.stubs;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES context (GL10), for runs and tests that play the GL
 * thread's part. glGenTextures hands out new texture names, glGetIntegerv answers
 * GL_MAX_TEXTURE_SIZE, and every other call does nothing.
 */
public final class GLStub {
	public static final int MAX_TEXTURE_SIZE = 2048;

	public static GL10 create() {
		final int[] lastName = new int[1];
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							names[(Integer) args[2] + i] = ++lastName[0];
						}
					} else if (method.getName().equals("glGetIntegerv") && (Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
						((int[]) args[1])[(Integer) args[2]] = MAX_TEXTURE_SIZE;
					}
					return null;
				});
	}
}
