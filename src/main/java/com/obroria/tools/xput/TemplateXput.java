package com.obroria.tools.xput;

import java.util.EnumSet;

/** Implement {@link Xput} an imaginary hypothetical
    xput scheme, to be used as a template when adding new schemes to
    Xput.<br>
 *
 */
class TemplateXput extends Xput {
  
static {
  Xput.register("template", new Xput.Validator() {
    // A score of 0 means open() never tries this scheme, and locate always yields null.
    int syntacticLikelihood(String URL, EnumSet<Flags> hints) {
      return 0;
      }
    Xput locate(String URL, EnumSet<Flags> eval) {
      return null;
      }
    });
  }

TemplateXput() {
  }

TemplateXput(String URL, EnumSet<Flags> h) {
  super(URL, h);
  }
}
