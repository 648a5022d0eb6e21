/**
 * Stand-in for the portal's scheduler: the SchedulerEngineHelper keeps the registered jobs and
 * fires one on demand (the portal would fire it at its trigger's interval), and the TriggerFactory
 * builds interval triggers as property holders.
 */
package as.asac.calendar.stubs;

import com.liferay.portal.kernel.messaging.Message;
import com.liferay.portal.kernel.messaging.MessageListener;
import com.liferay.portal.kernel.scheduler.SchedulerEngineHelper;
import com.liferay.portal.kernel.scheduler.SchedulerEntry;
import com.liferay.portal.kernel.scheduler.Trigger;
import com.liferay.portal.kernel.scheduler.TriggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scheduler {

	public static Map<MessageListener, SchedulerEntry> entries() {
		return _entries;
	}

	public static void fire(MessageListener messageListener)
		throws Exception {

		messageListener.receive(new Message());
	}

	public static SchedulerEngineHelper schedulerEngineHelper() {
		return Model.proxy(
			SchedulerEngineHelper.class,
			(proxy, method, args) -> {
				if (method.getName().equals("register")) {
					// The destination argument is ignored, while the portal schedules the listener
					// on that destination.
					_entries.put(
						(MessageListener)args[0], (SchedulerEntry)args[1]);
				}
				else if (method.getName().equals("unregister")) {
					_entries.remove(args[0]);
				}

				return null;
			});
	}

	public static TriggerFactory triggerFactory() {
		return Model.proxy(
			TriggerFactory.class,
			(proxy, method, args) -> Model.create(
				Trigger.class, "jobName", args[0], "groupName", args[1],
				"startDate", args[2], "endDate", args[3], "interval", args[4],
				"timeUnit", args[5], "wrappedTrigger", args[4] + " " + args[5]));
	}

	private static final Map<MessageListener, SchedulerEntry> _entries =
		new LinkedHashMap<>();

}
