/*
 * Inserts a number definition with prefix NO, start 10 and step 5. It checks that the previewed
 * next serial is the one then issued, and that the preview after that issue is NO15. The
 * definition and its issued rows are removed afterwards.
 */
package com.gallarel.form.engine.foundation;

import static com.gallarel.servlet.TestDatabase.execute;
import static org.junit.Assert.assertEquals;

import com.gallarel.extention.DBHelper;

import org.junit.Test;

/** Serial numbers of a number definition (MF_NUMBER_DEF): the preview shows the number that is then issued. */
public class FormStoreImplTest {

	@Test
	public void thePreviewOfANewSerialWithAStepShowsTheFirstNumberIssued() throws Exception {
		String id = "st" + Long.toString(System.nanoTime(), 36);
		execute("INSERT INTO MF_NUMBER_DEF (M_UUID, M_ID, M_NAME, M_PREFIX, M_RULE, M_START_NUMBER, M_STEP, M_LENGTH, M_STATE, M_TYPE,"
				+ " IS_STATIC_LENGTH, M_TENANTID) VALUES ('" + id + "', '" + id + "', 'No', 'NO', 'N', 10, 5, 0, 1, 0, 0, 'default')");
		try {
			FormStore store = new FormStoreImpl();
			String preview = store.viewNextNumber(id);
			assertEquals(preview, store.getNextNumber(id));
			assertEquals("NO15", store.viewNextNumber(id));
		} finally {
			// The connection is closed before the cleanup, and the issued numbers are deleted
			// along with the definition so that a run leaves no rows behind.
			DBHelper.closeConnection();
			execute("DELETE FROM MF_NUMBER_INS WHERE M_ID = '" + id + "'");
			execute("DELETE FROM MF_NUMBER_DEF WHERE M_ID = '" + id + "'");
		}
	}
}
