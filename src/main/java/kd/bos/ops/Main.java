/*
 * Runs each listed loader in turn, then logs the total elapsed time in milliseconds. Any exception
 * from loading, building or running one loader leaves main, so the loaders after it do not run.
 */
package kd.bos.ops;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
	private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);

    /**
     * Fully qualified class names, run in list order; each must have a public no-argument
     * constructor and a public run method.
     */
    private static List<String> loaders = new ArrayList<>();

    // All the loaders should be placed below:
    static {
        loaders.add("kd.bos.ops.loader.appstore.BosLoader");
        loaders.add("kd.bos.ops.loader.appstore.BizLoader");
        loaders.add("kd.bos.ops.loader.appstore.CusLoader");
        loaders.add("kd.bos.ops.loader.appstore.TrdLoader");
        loaders.add("kd.bos.ops.loader.appstore.TransLoader");
        loaders.add("kd.bos.ops.loader.appstore.DbLoader");
    }

    public static void main(String[] args) throws Exception {
		long start = System.currentTimeMillis();
        for(String loader : loaders) {
            Class<?> clazz = Class.forName(loader);
            Object instance = clazz.newInstance();
            Method run = clazz.getMethod("run");
            run.invoke(instance);
        }
        LOGGER.info("Used time: " + (System.currentTimeMillis() - start) + " millis");

	}
}
