/*
 * Adds a nullable fispy_id Integer with a getter and setter to the fields inherited from
 * BaseResponse.
 */
package com.dorsator.fispy.data.response;

public class RegisterUserResponse extends BaseResponse {
    private Integer fispy_id;

    public RegisterUserResponse(){
        super();
    }

    public Integer getFispy_id() {
        return fispy_id;
    }

    public void setFispy_id(Integer fispy_id) {
        this.fispy_id = fispy_id;
    }
}
