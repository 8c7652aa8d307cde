/*
 * Finds xforms attached to two Taskspace applications under the same name and unlinks the
 * duplicates from the first one. checkDuplicates resolves each application name to a single
 * dmc_taskspace_app id and lists the forms related to it through dm_relation rows named by
 * relationName. It then destroys the relation of every form in the first list whose name also
 * appears in the second. Queries and deletes run on the session inherited from DsHelper.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfRelation;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.seldevia.services.DsHelper;

/**
 * Предназначен для определения одинаковых xform-форм в различных приложениях
 * 
 */
public class TaskspaceDuplicateFormsHelper extends DsHelper {

	public TaskspaceDuplicateFormsHelper(IDfSession session) {
		super(session);
	}

	public TaskspaceDuplicateFormsHelper(DsHelper helper) {
		super(helper);
	}

	public IDfId getApplicationObjectId(String applicationName) throws DfException {
		debug("Check application {0}", applicationName);
		// In MessageFormat a doubled apostrophe yields one literal quote, so the pattern expands
		// to object_name='<name>'.
		String query = "select r_object_id from dmc_taskspace_app where object_name=''{0}''";
		query = MessageFormat.format(query, QueryUtils.makeStringLiteral(applicationName));

		List<String> apps = QueryUtils.performStringQuery(query, session);
		// Exactly one match is required; zero or several application objects raise DfException
		// before any relation is touched.
		if (apps.size() == 0) {
			throw new DfException(MessageFormat.format("Application {0} must be installed", applicationName));
		}

		if (apps.size() > 1) {
			throw new DfException(MessageFormat.format("Duplicate application {0} found", applicationName));
		}

		return new DfId(apps.get(0));
	}

	private String relationName = "ts_component_rel";

	/**
	 * Pairs a form name with the dm_relation id that links it to an application; equality looks
	 * only at the name, which lets indexOf match forms across applications.
	 */
	private class FormItem {
		private String formName;
		private String relationId;

		@Override
		public String toString() {
			return formName;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof FormItem) {
				FormItem item = (FormItem) obj;
				return formName.equals(item.formName);
			}
			return false;
		}
	}

	private List<FormItem> getApplicationForms(IDfId appId) throws DfException {
		String query = "select f.object_name as object_name, r.r_object_id as relation_id "
				+ " from dm_relation r, dm_xfm_form f "
				+ "where   f.r_object_id = r.child_id and relation_name=''{0}'' and parent_id=''{1}''";
		query = MessageFormat.format(query, relationName, appId);

		final List<FormItem> result = new ArrayList<FormItem>();
		new QueryHelper(this).perform(query, new IQueryProcessor() {

			@SuppressWarnings("unused")
			public boolean process(IDfTypedObject obj) throws DfException {
				FormItem item = new FormItem();
				item.formName = obj.getString("object_name");
				item.relationId = obj.getString("relation_id");
				result.add(item);
				return true;
			}
		});
		return result;
	}

	/**
	 * Проверка двух приложений на наличие дублирующихя xforms
	 * 
	 * @param checkApp
	 * @param compareApp
	 * @throws DfException
	 */
	public void checkDuplicates(String checkApp, String compareApp) throws DfException {
		// Получить ids обоих приложений
		IDfId checkAppId = getApplicationObjectId(checkApp);
		// Both ids are resolved before any form is read, so a missing or duplicated application
		// stops the method with nothing deleted.
		IDfId compareAppId = getApplicationObjectId(compareApp);
		debug("Application {0}, {1}", checkApp, checkAppId);
		debug("Application {0}, {1}", compareApp, compareAppId);

		// Получить shared xforms по ним
		List<FormItem> checkAppForms = getApplicationForms(checkAppId);
		List<FormItem> compareAppForms = getApplicationForms(compareAppId);

		// Найти повторы
		for (FormItem item : checkAppForms) {
			int compareAppIndex = compareAppForms.indexOf(item);
			if (compareAppIndex > -1) {
				debug("Duplicate form {0}, rel {1}={2}, {3}={4} ", item, checkApp, item.relationId,
						compareApp, compareAppForms.get(compareAppIndex).relationId);
				// Удалить повтор
				IDfRelation rel = (IDfRelation) session.getObject(new DfId(item.relationId));
				// Only the dm_relation object tied to checkApp is destroyed; the form itself and
				// its link to compareApp remain.
				rel.destroy();
			}
		}
	}

}
