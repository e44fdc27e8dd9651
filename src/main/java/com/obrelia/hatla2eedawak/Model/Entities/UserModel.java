/*
 * Signed-in user record, as stored by MySharedPreference.saveUser and read back by getUser. Gson
 * writes this object's fields, not its getters, so every field set here, password included, ends
 * up in the stored JSON. Phone, location, pharmacy, vendor and roles are nested records, and the
 * whole object is Serializable so it can also be put in an intent. The class holds data only and
 * enforces no rule among its fields.
 */
package com.obrelia.hatla2eedawak.Model.Entities;

import java.io.Serializable;
import java.util.List;

public class UserModel implements Serializable {
    private Integer id;
    private String name;
    private String userName;
    private String password;
    private String email;
    private String imageUrl;
    private PhoneComponentsModel phone;
    private LocationModel location;
    private PharmacyModel pharmacy;
    private VendorModel vendor;
    private List<UserRoleModel> userRoles;

    public UserModel() {
    }

    /**
     * Only the sign-in pair is set; every other field stays null.
     */
    public UserModel(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public PhoneComponentsModel getPhone() { return phone; }
    public void setPhone(PhoneComponentsModel phone) { this.phone = phone; }
    public LocationModel getLocation() { return location; }
    public void setLocation(LocationModel location) { this.location = location; }
    public PharmacyModel getPharmacy() { return pharmacy; }
    public void setPharmacy(PharmacyModel pharmacy) { this.pharmacy = pharmacy; }
    public VendorModel getVendor() { return vendor; }
    public void setVendor(VendorModel vendor) { this.vendor = vendor; }
    public List<UserRoleModel> getUserRoles() { return userRoles; }
    public void setUserRoles(List<UserRoleModel> userRoles) { this.userRoles = userRoles; }
    /**
     * Returns the same userName field as getUserName; the two differ only in capitalisation.
     */
    public String getUsername() { return userName; }
    /**
     * Replaces the phone with a new PhoneComponentsModel built from the three parts, instead of
     * taking a ready-made one.
     */
    public void setPhone(String countryName, String code, String number) { this.phone = new PhoneComponentsModel(countryName, code, number); }
}
