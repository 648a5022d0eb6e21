/*
 * Verifies the display template handler. It targets CalendarBooking, is named Calendar Suite
 * Template in US English, and its fields group exposes a single collection variable,
 * calendarBookings, whose items are CalendarBooking.
 */
package as.asac.calendar.suite.web.template;

import as.asac.calendar.example.SampleSite;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.template.TemplateVariableDefinition;
import com.liferay.portal.kernel.template.TemplateVariableGroup;
import com.liferay.portal.kernel.util.LocaleUtil;

import java.util.Collection;

import org.junit.Assert;
import org.junit.Test;

public class CalendarBookingDisplayTemplateHandlerTest {

	@Test
	public void testOneCalendarBookingsCollectionVariable() throws Exception {
		SampleSite.seed();

		CalendarBookingDisplayTemplateHandler
			calendarBookingDisplayTemplateHandler =
				new CalendarBookingDisplayTemplateHandler();

		Assert.assertEquals(
			CalendarBooking.class.getName(),
			calendarBookingDisplayTemplateHandler.getClassName());
		Assert.assertEquals(
			"Calendar Suite Template",
			calendarBookingDisplayTemplateHandler.getName(LocaleUtil.US));

		// The call passes class name id 0, the ftl language and the US locale, and only the fields
		// group is inspected.
		TemplateVariableGroup templateVariableGroup =
			calendarBookingDisplayTemplateHandler.getTemplateVariableGroups(
				0, "ftl", LocaleUtil.US
			).get(
				"fields"
			);

		Collection<TemplateVariableDefinition> templateVariableDefinitions =
			templateVariableGroup.getTemplateVariableDefinitions();

		// The group must hold just this one definition.
		Assert.assertEquals(1, templateVariableDefinitions.size());

		TemplateVariableDefinition templateVariableDefinition =
			templateVariableDefinitions.iterator().next();

		Assert.assertEquals(
			"calendarBookings", templateVariableDefinition.getLabel());
		Assert.assertEquals(
			CalendarBooking.class,
			templateVariableDefinition.getItemTemplateVariableDefinition(
			).getClazz());
	}

}
