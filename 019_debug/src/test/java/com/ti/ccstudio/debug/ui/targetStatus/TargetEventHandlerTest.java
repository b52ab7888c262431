package com.ti.ccstudio.debug.ui.targetStatus;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;

/**
 * A target event asks for a status update in a background job; one that comes while the last
 * update still runs asks for another after it.
 */
public class TargetEventHandlerTest {

	/** A debug server object whose methods do nothing and hand out more such objects. */
	private static Object quiet(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getReturnType().isInterface() ? quiet(method.getReturnType()) : null;
			}
		});
	}

	@Test
	public void anEventDuringARunningUpdateAsksForAnother() throws Exception {
		final CountDownLatch running = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch second = new CountDownLatch(2);
		final AtomicInteger runs = new AtomicInteger();
		TargetEventHandler handler = new TargetEventHandler(null, (IDspUser) quiet(IDspUser.class),
				(IDspTask) quiet(IDspTask.class), new IUpdateStatusHandler() {
					public void updateStatus(ThreadDMContext threadDMContext, IDspUser dspUser, boolean syncTask,
							boolean allUsers) {
						if (runs.incrementAndGet() == 1) {
							running.countDown();
							try {
								release.await(10, TimeUnit.SECONDS);
							} catch (InterruptedException e) {
							}
						}
						second.countDown();
					}
				});
		handler.onEvent();
		assertTrue(running.await(10, TimeUnit.SECONDS));
		try {
			handler.onEvent();
		} finally {
			release.countDown();
		}
		assertTrue(second.await(10, TimeUnit.SECONDS));
	}
}
