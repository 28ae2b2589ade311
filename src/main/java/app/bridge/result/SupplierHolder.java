/*
 * Wraps one SelectedSupplier so it can be passed as a single object and read back unchanged.
 */
package app.bridge.result;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

public class SupplierHolder {

	private SelectedSupplier selectedSupplier;

	public SupplierHolder(SelectedSupplier supplier) {
		this.selectedSupplier = supplier;
	}

	public SelectedSupplier getSelectedSupplier() {
		return this.selectedSupplier;
	}

}
