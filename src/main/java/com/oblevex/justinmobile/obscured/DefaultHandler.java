package com.oblevex.justinmobile.obscured;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Runs tasks on the calling thread. Tasks submitted while another one is running
 * are queued and run afterwards, most recently submitted first.
 */
public class DefaultHandler implements Executor
{
	private ArrayList<Runnable> queue = new ArrayList<Runnable>();
	private boolean running = false;

	@Override
	public void execute(Runnable r)
	{
		 queue.add(r);
		// running stops a nested execute from running its task in place. The outer loop picks the
		// task up instead.
		if (!running)
		{
			while (!queue.isEmpty())
			{
				Runnable run = queue.remove(queue.size() - 1);
				running = true;
				run.run();
				running = false;
			}
		}
	}

}
