/*
 * Checks that xmlToObj returns null for an MOINFO with a non-numeric NUMBER and for an MTSTATEINFO
 * lacking HEAD.
 */
package si.cybevel.bean;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XmlToObjTest {

	@Test
	public void documentsWithoutHeadOrWithANonNumericNumberAreRejected() {
		assertNull(new MoBean().xmlToObj("<MOINFO><HEAD><NUMBER>two</NUMBER></HEAD><BODY/></MOINFO>"));
		assertNull(new MtRepBean().xmlToObj("<MTSTATEINFO><BODY/></MTSTATEINFO>"));
	}
}
