/*
 * Serializable type with no fields, so it carries no data of its own.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;

public class SelectedMedicineModel implements Serializable {

}
