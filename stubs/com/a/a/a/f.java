// Stand-in for the obfuscated player library com.a.a.a (shaped like ExoPlayer v1; not on Maven Central): plain renderers that pull samples from the given SampleSource and decode nothing.
package com.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * ExoPlayer. States: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended. Positions in ms.
 */
public interface f {

    /** ExoPlayerComponent. */
    interface a {
    }

    /** Listener; called on the looper of the thread that made the player. */
    interface c {
        void a();

        /**
         * Never called here; a renderer exception escapes tick and ends the engine thread, whereas
         * ExoPlayer reports such failures through this callback.
         */
        void a(e_2 error);

        void a(boolean playWhenReady, int playbackState);
    }

    /** Factory. */
    final class b {
        private b() {
        }

        /**
         * All three arguments are ignored; in ExoPlayer the two durations set how much must be
         * buffered before playback starts or resumes.
         */
        public static f a(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new Engine();
        }

        /**
         * Drives the renderers on its own thread every 10 ms: prepares them, lets them pull
         * samples up to the clock, and runs the clock (real time) while all are ready and play is
         * wanted.
         */
        private static final class Engine implements f, Runnable {
            final CopyOnWriteArraySet<c> listeners = new CopyOnWriteArraySet<>();
            final Handler handler;
            final Thread thread;
            v[] renderers;
            int state = 1;
            boolean playWhenReady;
            long positionUs;
            long lastTickNanos;
            volatile boolean released;

            Engine() {
                Looper looper = Looper.myLooper();
                handler = new Handler(looper != null ? looper : Looper.getMainLooper());
                thread = new Thread(this, "PlayerStandIn");
                thread.setDaemon(true);
                thread.start();
            }

            @Override
            public void run() {
                while (!released) {
                    synchronized (this) {
                        tick();
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // released
                    }
                }
            }

            void tick() {
                long now = System.nanoTime();
                long elapsedUs = (now - lastTickNanos) / 1000;
                lastTickNanos = now;
                if (renderers == null || state == 1) {
                    return;
                }
                if (state == 2) {
                    boolean prepared = true;
                    for (v r : renderers) {
                        prepared &= r.prepare(positionUs);
                    }
                    if (!prepared) {
                        return;
                    }
                    setState(3);
                }
                if (state == 4 && playWhenReady) {
                    // Position advances by wall-clock time; ExoPlayer takes it from a renderer's
                    // media clock, such as the audio track's, when one exists.
                    positionUs += elapsedUs;
                }
                boolean allEnded = true;
                boolean allReady = true;
                for (v r : renderers) {
                    r.doSomeWork(positionUs);
                    allEnded &= r.isEnded();
                    allReady &= r.isReady();
                }
                if (allEnded) {
                    setState(5);
                } else if (allReady) {
                    setState(4);
                } else {
                    setState(3);
                }
            }

            void setState(final int newState) {
                if (state != newState) {
                    state = newState;
                    notifyListeners();
                }
            }

            void notifyListeners() {
                final boolean pwr = playWhenReady;
                final int s = state;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (c l : listeners) {
                            l.a(pwr, s);
                        }
                    }
                });
            }

            @Override
            public void a(c listener) {
                listeners.add(listener);
            }

            @Override
            public synchronized void a(v... newRenderers) {
                releaseRenderers();
                renderers = newRenderers;
                lastTickNanos = System.nanoTime();
                setState(2);
            }

            @Override
            public void a(a component, int messageType, Object message) {
                // Nothing is drawn, so the surface (message type 1) is not used.
            }

            /**
             * Returns at once and delivers nothing; ExoPlayer's blocking send waits until the
             * component has handled the message.
             */
            @Override
            public void b(a component, int messageType, Object message) {
            }

            @Override
            public synchronized void a(boolean playWhenReady) {
                if (this.playWhenReady != playWhenReady) {
                    this.playWhenReady = playWhenReady;
                    lastTickNanos = System.nanoTime();
                    notifyListeners();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (c l : listeners) {
                                l.a();
                            }
                        }
                    });
                }
            }

            @Override
            public synchronized boolean b() {
                return playWhenReady;
            }

            @Override
            public synchronized int a() {
                return state;
            }

            @Override
            public synchronized void a(long positionMs) {
                positionUs = positionMs * 1000L;
                if (renderers != null && state != 1) {
                    for (v r : renderers) {
                        r.seekTo(positionUs);
                    }
                    if (state != 2) {
                        setState(3);
                    }
                }
            }

            @Override
            public synchronized void c() {
                releaseRenderers();
                setState(1);
            }

            @Override
            public void d() {
                c();
                released = true;
                thread.interrupt();
            }

            @Override
            public synchronized long e() {
                return positionUs / 1000L;
            }

            @Override
            public synchronized long f() {
                if (renderers == null || state == 1 || state == 2) {
                    return positionUs / 1000L;
                }
                long buffered = Long.MAX_VALUE;
                long largest = positionUs;
                for (v r : renderers) {
                    long b = r.getBufferedPositionUs();
                    largest = Math.max(largest, r.largestTimeUs);
                    if (b != -3) {
                        buffered = Math.min(buffered, b);
                    }
                }
                return (buffered == Long.MAX_VALUE ? largest : Math.max(buffered, positionUs)) / 1000L;
            }

            void releaseRenderers() {
                if (renderers != null) {
                    for (v r : renderers) {
                        r.release();
                    }
                    renderers = null;
                }
            }
        }
    }

    void a(c listener);

    void a(v... renderers);

    void a(a component, int messageType, Object message);

    void b(a component, int messageType, Object message);

    void a(boolean playWhenReady);

    boolean b();

    int a();

    void a(long positionMs);

    void c();

    void d();

    long e();

    long f();
}
