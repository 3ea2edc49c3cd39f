/*
 * Delegates thread creation to the platform's default factory. It then renames every new thread to
 * one fixed name and leaves all other thread settings as the default factory made them.
 */
package app.measurement;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ScionThreadFactory implements ThreadFactory
    {
    public ScionThreadFactory()
        {
        this.defaultFactory=Executors.defaultThreadFactory();
        }

    public final ThreadFactory defaultFactory;

    @Override
    public final Thread newThread(Runnable r)
        {
        Thread thread=this.defaultFactory.newThread(r);
        thread.setName("ScionFrontendApi");
        return(thread);
        }
    }
