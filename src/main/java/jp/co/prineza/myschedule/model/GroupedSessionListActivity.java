/*
 * Builds the session list query from the extras of the launching intent. getSql selects session
 * keys for one venue (kaijo) and day (nittei). It adds a join or an IN clause for each non-empty
 * comma-separated filter, plus an optional bookmark condition. Every id list passes through
 * toIdList, so only parsed numbers reach the SQL text.
 */
package jp.co.prineza.myschedule.model;

import android.os.Bundle;

public class GroupedSessionListActivity extends SessionListActivity {
	
	protected String getSql() {

		Bundle savedValue = getIntent().getExtras();
        
        // Bundle.getInt returns 0 for absent keys, so a missing venue or day id filters on 0.
        int nitteiId = savedValue.getInt("nittei");
        int kaijoId = savedValue.getInt("kaijo");

        StringBuilder sql = new StringBuilder("SELECT pk_trn_session FROM trn_session");

        String keisiki = savedValue.getString("keisiki");
        // This keisiki join pairs with the IN condition added after the WHERE clause; both use the
        // same guard.
        if(keisiki != null && !keisiki.isEmpty())
        	sql.append(" INNER JOIN mst_keisiki ON fk_mst_keisiki=pk_mst_keisiki");

        String other = savedValue.getString("other");
        if(other != null && !other.isEmpty())
        	sql.append(" INNER JOIN trn_session_attribute AS tsa ON pk_trn_session = tsa.fk_trn_session AND fk_mst_session_attribute_name IN (")
			   .append(toIdList(other)).append(")");

        String bunya = savedValue.getString("bunya");
        if(bunya != null && !bunya.isEmpty()) {
        	// The DISTINCT subquery keeps one row per session and field, so a session with several
        	// talks in one field is not repeated by the join.
        	sql.append(" INNER JOIN (SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS endai ON pk_trn_session = endai.fk_trn_session AND fk_mst_bunya IN (")
        	   .append(toIdList(bunya)).append(")");
        }

        // 1: bookmarked sessions only, 2: sessions without bookmarks only
        int bookmark = savedValue.getInt("bookmark");

        // Any other value, including 0 when the extra is absent, adds no bookmark condition.
        switch(bookmark) {
            case 1:
                // Keeps sessions with at least one talk that has an active (deleted=0) bookmark.
                sql.append(" INNER JOIN (SELECT DISTINCT te.fk_trn_session FROM trn_bookmark AS tb INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai AND tb.deleted=0 ORDER BY te.fk_trn_session) AS bkmk ON trn_session.pk_trn_session = bkmk.fk_trn_session");
                break;
            case 2:
                // Keeps sessions with at least one talk lacking an active bookmark.
                sql.append(" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai WHERE NOT EXISTS(SELECT * FROM trn_bookmark WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai AND trn_bookmark.deleted=0)) AS bookmark ON trn_session.pk_trn_session=bookmark.fk_trn_session");
                break;
            default:
                break;
        }

        sql.append(" WHERE fk_mst_kaijo=").append(kaijoId)
           .append(" AND fk_mst_nittei=").append(nitteiId);

        if(keisiki != null && !keisiki.isEmpty())
        	sql.append(" AND fk_mst_keisiki IN(").append(toIdList(keisiki)).append(")");

        String gakkai = savedValue.getString("gakkai");
        if(gakkai != null && !gakkai.isEmpty())
            sql.append(" AND fk_mst_gakkai IN(").append(toIdList(gakkai)).append(")");

        sql.append(" ORDER BY pk_trn_session");

        return sql.toString();
    }

	/**
	 * Turns a comma-separated string into an IN list by skipping blank and non-numeric tokens and
	 * re-emitting the parsed values. For example, " 3, x,,12 " becomes "3,12".
	 */
	private static String toIdList(String ids) {
		StringBuilder list = new StringBuilder();
		for (String token : ids.split(",")) {
			String trimmed = token.trim();
			if (trimmed.isEmpty())
				continue;
			try {
				long value = Long.parseLong(trimmed);
				if (list.length() > 0)
					list.append(",");
				list.append(value);
			} catch (NumberFormatException e) {
				// tokens that are not numeric ids are left out of the list
			}
		}
		return list.toString();
	}
}
