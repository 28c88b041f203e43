/*
 * Bean Validation constraint for strings. The nested Validator copies min and max from the
 * annotation in initialize and applies them in isValid.
 */
package com.cyvedex.validation.constraints;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * 字符串不为空白且长度在 [min, max] 内
 */
@Documented
@Constraint(validatedBy = NotBlankAndLength.Validator.class)
@Target({ ElementType.PARAMETER, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface NotBlankAndLength {

    String message();

    int min() default 1;

    int max() default 32;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<NotBlankAndLength, String> {
        private int min;
        private int max;

        @Override
        public void initialize(NotBlankAndLength constraint) {
            // initialize runs before isValid, so these fields hold the bounds of the annotation
            // being checked.
            min = constraint.min();
            max = constraint.max();
        }

        @Override
        public boolean isValid(String value, ConstraintValidatorContext context) {
            // Blankness is judged on the trimmed value but length on the raw value, so "  ab "
            // counts as 5 characters. Null always fails.
            return value != null && !value.trim().isEmpty() && value.length() >= min && value.length() <= max;
        }
    }
}
