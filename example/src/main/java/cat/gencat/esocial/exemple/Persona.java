/*
 * JPA entity for the persona table, which the example app registers for query, data and write
 * logging.
 */
package cat.gencat.esocial.exemple;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Entitat d'exemple, observada per la llibreria de logs.
 *
 */
@Entity
@Table(name = "persona")
public class Persona {

    /**
     * The database assigns the id on insert, so it is null until the entity is first saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String nom;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
