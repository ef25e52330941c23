package com.melvivio.crm;

import com.melvivio.crm.standin.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

/**
 * Robolectric with the stand-in CRM server (stubs/server): started once per test JVM on a free
 * port of this machine, named to the app by the crm.server setting before any app starts, and back
 * to its data file before each test. Its classes, this runner and Gson stay outside Robolectric's
 * sandbox, so a test sees the same server (and the same JsonObject type) the app talks to.
 */
public class CrmTestRunner extends RobolectricTestRunner {
    public static final StandInServer SERVER = new StandInServer(Paths.get("stubs/server/data/crm.json"));

    static {
        try {
            System.setProperty("crm.server", "http://127.0.0.1:" + SERVER.start(0) + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CrmTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.melvivio.crm.standin")
                .doNotAcquireClass(CrmTestRunner.class.getName())
                .doNotAcquirePackage("com.google.gson")
                .build();
    }

    @Override
    protected Statement methodBlock(FrameworkMethod method) {
        Statement test = super.methodBlock(method);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                SERVER.reset();
                test.evaluate();
            }
        };
    }
}
