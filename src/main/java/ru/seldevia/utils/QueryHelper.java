package ru.seldevia.utils;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.common.DfException;

import ru.seldevia.services.DsHelper;

/**
 * Runs a query on the helper's session and hands each row, as the collection itself, to a
 * processor until the processor returns false.
 */
public class QueryHelper extends DsHelper {

	public QueryHelper(DsHelper owner) {
		super(owner);
	}

	public void perform(String dql, IQueryProcessor processor) throws DfException {
		IDfQuery query = new DfQuery();
		query.setDQL(dql);
		IDfCollection coll = query.execute(session, IDfQuery.DF_QUERY);
		try {
			while (coll.next() && processor.process(coll)) {
			}
		} finally {
			coll.close();
		}
	}
}
