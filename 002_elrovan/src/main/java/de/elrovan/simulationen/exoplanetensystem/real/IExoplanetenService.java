/*
 * Contract for getting Earth's planet data, a star's data by name, and the planets of a named
 * star.
 */
package de.elrovan.simulationen.exoplanetensystem.real;

import de.elrovan.simulationen.exoplanetensystem.basic.ExoplanetDTO;

import java.util.List;

public interface IExoplanetenService {

    ExoplanetDTO getErde();

    SternDTO getDatenFuerStern(String sternname);

    List<ExoplanetDTO> getPlanetenFuerStern(String sternname);

}
